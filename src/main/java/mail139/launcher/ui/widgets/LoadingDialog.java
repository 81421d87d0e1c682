/*
 * Modal progress dialog that shows a title in the dialog_progress layout. Only the title
 * constructor inflates the layout, sets the text and sizes the window. Every constructor casts the
 * context to Activity, so a non-Activity context throws ClassCastException.
 */
package mail139.launcher.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import mail139.launcher.R;

public class LoadingDialog extends Dialog {

  private String title;
  private View contentView;
  private TextView titleView;
  private Activity activity;
  private int layoutRes;

  public LoadingDialog(Context context) {
    super(context);
    activity = (Activity) context;
  }

  public LoadingDialog(Context context, int theme) {
    super(context, R.style.CustomDialog);
    activity = (Activity) context;
  }

  public LoadingDialog(Context context, String title) {
    super(context, R.style.CustomDialog);
    // The title bar has to be removed before setContentView, and the view must be set before
    // setTitle, which looks up txt_title inside contentView.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.title = title;
    layoutRes = R.layout.dialog_progress;
    contentView = LayoutInflater.from(context).inflate(layoutRes, null);
    setContentView(contentView);
    setTitle(this.title);
    activity = (Activity) context;

    //设置菊花不可侧滑删除
    setCancelable(false);
    adjustWindowSize();
  }

  @Override
  public void setTitle(CharSequence title) {
    titleView = (TextView) contentView.findViewById(R.id.txt_title);
    titleView.setText(title);
  }

  /**
   * Centers the window and sets its width to three quarters of the display width, e.g. a 1080 px
   * display gives 810; the height is left as it is.
   */
  private void adjustWindowSize() {
    Window window = this.getWindow();
    WindowManager.LayoutParams Params = window.getAttributes();
    window.setGravity(Gravity.CENTER);
    Display display = activity.getWindowManager().getDefaultDisplay();
    Point p = new Point();
    display.getSize(p);
    int dialogWidth = (int) (p.x * 0.75);
    Params.width = dialogWidth;
    window.setAttributes(Params);
  }
}
