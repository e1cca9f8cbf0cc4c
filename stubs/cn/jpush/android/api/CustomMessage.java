// Stand-in for a JiGuang pass-through message: its text and title.
package cn.jpush.android.api;

/**
 * Stand-in for a JiGuang pass-through message: its text and title.
 */
public class CustomMessage {
    public String message;
    public String title;
}
