package com.quarolio.rpt.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.GenericDialogNoOpListener;
import unnamed.InputDialogConfirmListener;

public class DialogHelper {
    /**
     * 기본 Alert Dialog 생성 (내부적으로 비동기 처리 안됨)
     *
     * @param context 현재 Activity
     * @param message 알림 메세지
     * @param positiveBtnTextId 확인 버튼 텍스트 아이디
     */
    public static AlertDialog showAlertDialog(final Context context, final String message, int positiveBtnTextId) {

        String positiveText = context.getString(positiveBtnTextId);

        // No title and no negative button.
        return showAlertDialog(context, null, message, positiveText, null, null, null);
    }

    /**
     * 기본 Alert Dialog 생성 (내부적으로 비동기 처리 안됨)
     *
     * @param context               현재 Activity
     * @param message               알림 메세지
     * @param positiveBtnTextId     확인 버튼 텍스트 아이디
     * @param positiveClickListener 클릭시 처리할 이벤트 리스너
     */
    public static AlertDialog showAlertDialog(final Context context, final String message, int positiveBtnTextId,
                                              DialogInterface.OnClickListener positiveClickListener) {
        String positiveText = context.getString(positiveBtnTextId);

        return showAlertDialog(context, null, message, positiveText, null, positiveClickListener, null);
    }

    /**
     * 기본 Alert Dialog 생성 (내부적으로 비동기 처리 안됨)
     *
     * @param context               현재 Activity
     * @param message               알림 메세지
     * @param positiveText          확인 버튼 텍스트, 보여지지 않길 원하면 null
     * @param positiveClickListener 클릭시 처리할 이벤트 리스너
     */
    public static AlertDialog showAlertDialog(final Context context, final String message, String positiveText,
                                              DialogInterface.OnClickListener positiveClickListener) {
        return showAlertDialog(context, null, message, positiveText, null, positiveClickListener, null);
    }

    /**
     * 기본 Alert Dialog 생성 (내부적으로 비동기 처리 안됨)
     *
     * @param context               현재 Activity
     * @param message               알림 메세지
     * @param positiveBtnTextId     확인 버튼 텍스트 아이디
     * @param negativeBtnTextId     취소 버튼 텍스트 아이디
     * @param positiveClickListener 확인 클릭시 처리할 이벤트 리스너
     * @param negativeClickListener 취소 클릭시 처리할 이벤트 리스너
     */
    public static AlertDialog showAlertDialog(final Context context, final String message, int positiveBtnTextId,
                                              int negativeBtnTextId, DialogInterface.OnClickListener positiveClickListener,
                                              DialogInterface.OnClickListener negativeClickListener) {

        String positiveText = context.getString(positiveBtnTextId);
        String negativeText = context.getString(negativeBtnTextId);

        return showAlertDialog(context, null, message, positiveText, negativeText, positiveClickListener,
                negativeClickListener);
    }

    /**
     * 기본 Alert Dialog 생성 (내부적으로 비동기 처리 안됨)
     *
     * @param context               현재 Activity
     * @param title 제목
     * @param message               알림 메세지
     * @param positiveBtnTextId     확인 버튼 텍스트 아이디
     * @param negativeBtnTextId     취소 버튼 텍스트 아이디
     * @param positiveClickListener 확인 클릭시 처리할 이벤트 리스너
     * @param negativeClickListener 취소 클릭시 처리할 이벤트 리스너
     */
    public static AlertDialog showAlertDialog(final Context context, final String title, final String message,
                                              int positiveBtnTextId, int negativeBtnTextId,
                                              DialogInterface.OnClickListener positiveClickListener,
                                              DialogInterface.OnClickListener negativeClickListener) {

        String positiveText = context.getString(positiveBtnTextId);
        String negativeText = context.getString(negativeBtnTextId);

        return showAlertDialog(context, title, message, positiveText, negativeText, positiveClickListener,
                negativeClickListener);
    }

    /**
     * 기본 Alert Dialog 생성 (내부적으로 비동기 처리 안됨)
     *
     * @param context               현재 Activity
     * @param title 제목
     * @param message               알림 메세지
     * @param positiveText          확인 버튼 텍스트, 보여지지 않길 원하면 null
     * @param negativeText          취소 버튼 텍스트, 보여지지 않길 원하면 null
     * @param positiveClickListener 확인 클릭시 처리할 이벤트 리스너
     * @param negativeClickListener 취소 클릭시 처리할 이벤트 리스너
     */
    public static AlertDialog showAlertDialog(final Context context, final String title, final String message,
                                              String positiveText, String negativeText,
                                              DialogInterface.OnClickListener positiveClickListener,
                                              DialogInterface.OnClickListener negativeClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is not cancelable, so back and outside touches do not close it. With both
        // button texts null or empty, the user has no way to dismiss it.
        builder.setMessage(message).setCancelable(false);

        // TextUtils.isEmpty covers both null and "", and either one leaves out that title or
        // button.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(positiveText)) {
            // If the listener is null, the button still shows and simply dismisses the dialog.
            builder.setPositiveButton(positiveText, positiveClickListener);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeClickListener);
        }

        AlertDialog alert = builder.create();
        // The dialog is shown before findViewById, because the message view is built only once the
        // dialog is shown.
        alert.show();

        // The message is centred only when its view is found. A NullPointerException here is
        // ignored, and the dialog is still returned.
        try {
            TextView msgTxt = (TextView) alert.findViewById(android.R.id.message);
            if (msgTxt != null) {
                msgTxt.setGravity(Gravity.CENTER);
            }
        } catch (NullPointerException e) {
        }

        return alert;
    }

    /**
     * Unlike showAlertDialog, this dialog stays cancelable and always has OK and Cancel buttons.
     */
    public static AlertDialog showSimpleInputDialog(final Context context, final String title, final String message,
                                                    final OnSimpleInputDialogCallback callback) {

        final EditText textField = new EditText(context);

        // The hint shows the expected input as two comma-separated values.
        textField.setHint("temp,humidity");

        DialogInterface.OnClickListener positiveClickListener = new InputDialogConfirmListener(textField, callback);
        DialogInterface.OnClickListener negativeClickListener = new GenericDialogNoOpListener();

        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(textField)
                .setPositiveButton(android.R.string.ok, positiveClickListener)
                .setNegativeButton(android.R.string.cancel, negativeClickListener).create();

        dialog.show();

        return dialog;
    }

    /**
     * The input dialog's OK handling is built around this interface.
     */
    public interface OnSimpleInputDialogCallback {

        void onPositive(DialogInterface dialog, String inputText);
    }

}
