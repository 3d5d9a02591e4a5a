package app.utils;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import api.ApiRequests;

import java.io.IOException;

public abstract class DialogHelper {

    /**
     * 共通エラー用ダイアログ表示処理
     * @param c context
     * @param title String/String id (R.string.xxx)
     * @param message String/String id (R.string.xxx)
     * @param className 送信元クラス名
     * @param methodName 送信元メソッド名
     * @param info 付加情報
     * @param errorMessage エラー内容
     * @param detail 詳細情報
     * @param needFinish OK押下時にActivityを終了するか
     */
    public static void showDialog(Context c, Object title, Object message, String className,
                                  String methodName, String info, String errorMessage, String detail,
                                  boolean needFinish) {
        // The context must be a FragmentActivity. commitAllowingStateLoss lets this run after the
        // activity's state was saved, but the dialog may then not be restored later.
        FragmentTransaction trans = ((FragmentActivity) c).getSupportFragmentManager().beginTransaction();
        trans.add(DialogUtils.MessageDialog.newInstance(c, title, message, needFinish), null);

        trans.commitAllowingStateLoss();

        // The report is sent whether or not the dialog ever appears.
        reportError(
                className,
                methodName,
                info,
                errorMessage,
                detail
        );
    }

    /**
     * エラー情報をサーバへ送信
     * @param className 送信元クラス名
     * @param methodName 送信元メソッド名
     * @param info 付加情報
     * @param errorMessage エラー内容
     * @param detail 詳細情報
     */
    public static void reportError(String className, String methodName, String info, String errorMessage,
                                  String detail) {
        // Both callbacks discard the outcome, so a failed report is never surfaced or retried.
        ApiRequests.createDefaultClient()
                .newCall(ApiRequests.buildErrorReportRequest(className, methodName, info, errorMessage, detail))
                .enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 何もしない
            }

            @Override
            public void onResponse(Call call, Response response) {
                // 何もしない
            }
        });
    }
}
