package com.yy.pushsvc.template;

/**
 * How TemplateManager handled a message: shown from its template (onSendCustom), or handed back
 * for default handling (onSendDefault: 1 shown by the SDK, 2 pass-through, 3 shown as default
 * though it had a template).
 */
public interface TemplateCallback {
    void onSendDefault(int toWhere);

    void onSendCustom();
}
