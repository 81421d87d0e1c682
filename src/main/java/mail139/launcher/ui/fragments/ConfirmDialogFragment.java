/*
 * A one-button message dialog: the title and message come from the setters, then from the "title"
 * and "msg" arguments when those are non-empty, and the confirm button dismisses it before calling
 * the optional listener.
 */
package mail139.launcher.ui.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import mail139.launcher.R;

public class ConfirmDialogFragment extends DialogFragment {

  private TextView messageView;
  private TextView confirmView;
  private TextView titleView;
  private DialogInterface.OnClickListener listener;
  private String message = "";
  private String title="";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // Clears the window background and title bar so only the inflated layout shows; the title
    // request must precede setting the dialog's content.
    getDialog().getWindow()
            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    View view = inflater
            .inflate(R.layout.fragment_message_dialog, container, false);
    messageView = (TextView) view.findViewById(R.id.text_message);
    confirmView = (TextView) view.findViewById(R.id.text_corform);
    titleView = (TextView) view.findViewById(R.id.text_title);
    // Setter values are shown first so they remain when the arguments lack a non-empty value.
    titleView.setText(title);
    messageView.setText(message);
    confirmView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ConfirmDialogFragment.this.dismiss();
        if (listener != null) {
          // Called with which = 0 only when a listener was set.
          listener.onClick(ConfirmDialogFragment.this.getDialog(), 0);
        }
      }
    });
    Bundle args=getArguments();
    if (args!=null){
      title=args.getString("title");
      if (!TextUtils.isEmpty(title))
        titleView.setText(title);
      // Unlike the title, the message is read from the key "msg".
      message=args.getString("msg");
      if (!TextUtils.isEmpty(message))
        messageView.setText(message);
    }
    return view;
  }

  /**
   * 设置对话框里确认按钮的监听器
   *
   * @param listener 监听器
   */
  public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
    this.listener = listener;
  }

  /**
   * 用于设置对话框的内容
   *
   * @param message 对话框内容
   */
  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * 用于设置对话框的标题
   *
   * @param title 对话框的标题
   */
  public void setTitle(String title) {
    this.title = title;
  }
}
