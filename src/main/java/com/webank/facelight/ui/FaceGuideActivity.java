/*
 * Shows the protocol page in the SDK's colour theme and opens FaceVerifyActivity only once the
 * agreement box is ticked. The back button and the left button both end verification as cancelled
 * through the shared helper in FaceVerifyActivity.
 */
package com.webank.facelight.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.webank.facelight.ResourceIds;
import com.webank.facelight.verify.FaceVerifySdk;

/**
 * The authorisation page shown first when the login asks for it (needAuth "1"): the user agrees
 * to the face verification protocol, then the liveness page opens.
 */
public class FaceGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout inflates with it; true picks
        // the protocol-page variant.
        setTheme(FaceVerifyActivity.themeOf(FaceVerifySdk.getInstance().getColorMode(), true));
        setContentView(ResourceIds.Layouts.wbcf_face_guide_layout);

        final CheckBox agree = (CheckBox) findViewById(ResourceIds.Ids.wbcf_protocal_cb);
        findViewById(ResourceIds.Ids.wbcf_protocal_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agree.isChecked()) {
                    // An unticked box only shows a toast, and the page stays open.
                    Toast.makeText(FaceGuideActivity.this, ResourceIds.Strings.wbcf_user_check_agree, Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(FaceGuideActivity.this, FaceVerifyActivity.class));
                // Finishing removes this page, so back from the liveness page does not return to
                // the protocol.
                finish();
            }
        });
        findViewById(ResourceIds.Ids.wbcf_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceVerifyActivity.finishCancelled(FaceGuideActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so leaving reports a cancel to the ResultListener
        // when one is set, instead of just closing.
        FaceVerifyActivity.finishCancelled(this);
    }
}
