/*
 * A confirm/cancel dialog with a title and message, each falling back to a default string when
 * empty; either button dismisses the dialog and then calls the matching ConfirmCallback method.
 */
package mail139.launcher.ui.fragments;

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

public class ComfirmPlusDialogFragment extends DialogFragment {

  private TextView titleView;
  private TextView messageView;
  private TextView okView;
  private TextView cancelView;

  private ConfirmCallback callback;

  public interface ConfirmCallback {

    void onConfirm();

    void onCancel();
  }

  /**
   * Set by the setters, but replaced by the arguments' values whenever arguments exist, even when
   * a key is missing.
   */
  String title = "";
  String message = "";

  public void setTitle(String title) {
    this.title = title;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // A transparent window background lets the inflated layout draw its own shape; the no-title
    // request has to come before the dialog's content is set, which onCreateView precedes.
    getDialog().getWindow()
        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    View view = inflater.inflate(R.layout.fragment_comfirm, container, false);

    titleView = (TextView) view.findViewById(R.id.text_title);

    messageView = (TextView) view.findViewById(R.id.text_message);

    okView = (TextView) view.findViewById(R.id.text_ok);

    cancelView = (TextView) view.findViewById(R.id.text_cancle);

    Bundle arguments=getArguments();
    if(arguments!=null)
    {
      title=arguments.getString("title");
      message=arguments.getString("message");
    }
    // Null or empty, e.g. no "title" argument, falls back to the exit-tip string.
    if (TextUtils.isEmpty(title)) {
      title = ComfirmPlusDialogFragment.this.getActivity().getString(R.string.label_exit_tip);
    }

    if(TextUtils.isEmpty(message)){
      message=ComfirmPlusDialogFragment.this.getActivity().getString(R.string.label_exit_content);
    }

    titleView.setText(title);
    messageView.setText(message);
    okView.setText(ComfirmPlusDialogFragment.this.getActivity().getString(R.string.label_exit_true));
    cancelView.setText(ComfirmPlusDialogFragment.this.getActivity().getString(R.string.label_exit_cancle));

    // callback has no null check, so setCallback must be called before either button is pressed.
    okView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ComfirmPlusDialogFragment.this.dismiss();
        callback.onConfirm();

      }
    });

    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ComfirmPlusDialogFragment.this.dismiss();
        callback.onCancel();

      }
    });

    return view;
  }

  public void setCallback(ConfirmCallback callback) {
    this.callback = callback;
  }
}
