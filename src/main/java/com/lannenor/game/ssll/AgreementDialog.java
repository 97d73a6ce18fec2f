/*
 * Shows a consent dialog that cannot be cancelled and whose text links open bundled policy files,
 * then stores the user's choice as a boolean in shared preferences. pravicyCheck is the app-side
 * entry point: it skips the dialog when consent is already stored, and otherwise reports the
 * button choice through an AgreementCallBack. install instead shows the dialog each time the game
 * side sends agreement_show. onCreate builds the styled text and wires both buttons to whichever
 * OnBtnClickListener is set when a button is tapped. Tapping a title hides the dialog behind a
 * full-screen popup, which shows the dialog again when closed.
 */
package com.lannenor.game.ssll;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreementDialog extends AlertDialog {
    /**
     * Codes passed to OnBtnClickListener; the handlers in initView send only the two button codes.
     */
    public static final int ARGEE_TEXT_CLICK =1;
    public static final int SECRET_TEXT_CLICK =2;
    public static final int ARGEE_BTN_CLICK =3;
    public static final int NOT_ARGEE_BTN_CLICK =4;

    /**
     * Character ranges of the three policy titles in the dialog text, with exclusive ends; they
     * are static, so every initView rewrites them for all instances.
     */
    private static int START_AG,END_AG;
    private static int START_SECRET,END_SECRET;
    private static int START_CHILD,END_CHILD;


    public interface OnBtnClickListener {
        void onClick(int state);
    }

    private TextView agreeTv;
    private Context context;
    private OnBtnClickListener listener;

    /**
     * Registers a game-event handler; each agreement_show event opens a new dialog. Refusing
     * stores false and finishes the main activity, while accepting stores true and only dismisses
     * the dialog.
     */
    public static void install() {
        MainActivity.egretEvent.add(new EgretListener() {
            @Override
            public void egretCall(String method, JSONObject e) throws JSONException{
                if(method.equals("agreement_show")){
                    AgreementDialog agreementDialog = new AgreementDialog(MainActivity.main);
                    agreementDialog.show();
                    // Setting the listener after show() still works, because the button lambdas
                    // read the listener field when tapped, not when they are built.
                    agreementDialog.setOnBtnClickListener(btnType -> {
                        switch (btnType){
                            case NOT_ARGEE_BTN_CLICK:
                                disagree();
                                agreementDialog.dismiss();
                                MainActivity.main.finish();
                                break;
                            case ARGEE_BTN_CLICK:
                                agree();
                                agreementDialog.dismiss();
                                break;

                            // No handler in this class sends these codes; taps on the titles are
                            // handled by the ClickableSpans instead.
                            case ARGEE_TEXT_CLICK:
                                break;
                            case SECRET_TEXT_CLICK:
                                break;
                        }
                    });
                }
            }
        });
    }


    public AgreementDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.argeement);
        initView();
    }

    /**
     * Depends on onCreate having set the argeement layout first, since findViewById looks up its
     * views.
     */
    private void initView() {
        agreeTv = findViewById(R.id.userArgTv);

        String text = context.getResources().getString(R.string.user_arg_content);

        // Each title must occur in the string resource, because a missing one gives -1, which
        // setSpan rejects. The added length counts the title including both brackets, so a title
        // found at 5 spans 5 to 13.
        START_AG = text.indexOf("《用户服务协议》");
        END_AG = START_AG+8;   //包含结束标签
        START_SECRET = text.indexOf("《用户隐私保护政策》");
        END_SECRET = START_SECRET+10;
        START_CHILD  = text.indexOf("《儿童隐私保护政策》");
        END_CHILD = START_CHILD+10;

        Log.d("测试起",START_AG+"");
        Log.d("测试后",END_AG+"");

        final SpannableString spannable = new SpannableString(text);
        final ForegroundColorSpan userColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.btntextcolor_high));
        final ForegroundColorSpan secretColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.btntextcolor_high));
        final ForegroundColorSpan childColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.btntextcolor_high));

        final UnderlineSpan userUnderlineSpan = new UnderlineSpan();
        final UnderlineSpan secretUnderlineSpan = new UnderlineSpan();
        final UnderlineSpan childUnderlineSpan = new UnderlineSpan();

        final ClickableSpan userClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context,"《用户服务协议》",Toast.LENGTH_SHORT).show();
               showPrivacy("user_agreement.txt");
            }

            // Keeps the highlight color but switches off the default link underline; the separate
            // UnderlineSpan draws an underline only between the brackets.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.btntextcolor_high));
                ds.clearShadowLayer();
            }
        };
        final ClickableSpan secretClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context,"《用户隐私保护政策》",Toast.LENGTH_SHORT).show();
                showPrivacy("private_agreement.txt");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.btntextcolor_high));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        final ClickableSpan childClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context,"《儿童隐私保护政策》",Toast.LENGTH_SHORT).show();
                showPrivacy("child_agreement.txt");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.btntextcolor_high));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };

        // The listener is called without a null check, so setOnBtnClickListener must run before
        // either button can be tapped.
        findViewById(R.id.agreeBtn).setOnClickListener(view -> {
            listener.onClick(ARGEE_BTN_CLICK);
        });

        findViewById(R.id.notAgreeBtn).setOnClickListener(view -> {
            listener.onClick(NOT_ARGEE_BTN_CLICK);
        });

        spannable.setSpan(userColorSpan,START_AG,END_AG,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The underline leaves out both brackets: for a title spanning 5 to 13 it covers 6 to 12.
        spannable.setSpan(userUnderlineSpan,START_AG+1,END_AG-1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(userClickSpan,START_AG,END_AG,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable.setSpan(secretColorSpan,START_SECRET,END_SECRET,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(secretUnderlineSpan,START_SECRET+1,END_SECRET-1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(secretClickSpan,START_SECRET,END_SECRET,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable.setSpan(childColorSpan,START_CHILD,END_CHILD,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(childUnderlineSpan,START_CHILD+1,END_CHILD-1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(childClickSpan,START_CHILD,END_CHILD,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod routes taps on the text to the ClickableSpans; the transparent
        // highlight stops the tapped range from being shaded.
        agreeTv.setMovementMethod(LinkMovementMethod.getInstance());
        agreeTv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        agreeTv.setText(spannable);

        // Neither outside taps nor the back key close the dialog, so it ends only through the
        // agree or disagree button.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Loads the asset text and shows it in a focusable popup that fills the activity window. It
     * hides this dialog rather than dismissing it, so the close button can show the same instance
     * again with its listener still set.
     */
    public void showPrivacy(String fileName){
        String str = initAssets(fileName);
        LayoutInflater inflater = LayoutInflater.from(MainActivity.main);
        View view = inflater.inflate(R.layout.dialog_privacy_show, null);
        ((TextView)view.findViewById(R.id.tv_title)).setText("隐私政策授权提示");
        ((TextView)view.findViewById(R.id.tv_content)).setText(str);
        final PopupWindow popWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popWindow.showAtLocation(MainActivity.main.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        hide();

        view.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                AgreementDialog.this.show();
            }
        });
    }

    /**
     * Returns null if the asset cannot be opened or read; the stream is closed only when reading
     * succeeds.
     */
    public String initAssets(String fileName) {
        InputStream is = null;
        String str = null;
        try {
            is = MainActivity.main.getAssets().open(fileName);
            str = getString(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Decodes the stream as UTF-8 line by line and ends every line with a newline, so CRLF endings
     * become LF and a final newline is always added: a stream holding a, CRLF, b yields a, LF, b,
     * LF. A read error keeps the text read so far, and the caller owns the stream.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Stores refusal under key AGREE in the private preferences file named file; commit writes
     * synchronously, so the value is saved before the caller goes on.
     */
    public static void disagree(){
        SharedPreferences sp = MainActivity.main.getSharedPreferences("file",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("AGREE",false);
        editor.commit();
    }

    /**
     * pravicyCheck reads this flag on later calls and skips the dialog when it is true.
     */
    public static void agree(){
        SharedPreferences sp = MainActivity.main.getSharedPreferences("file",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("AGREE",true);
        editor.commit();
    }

    /**
     * Returns false when consent is already stored, after calling argee synchronously. Returns
     * true when the dialog is shown, and the callback then runs later on a button tap. A missing
     * key counts as not agreed.
     */
    public static boolean pravicyCheck(AgreementCallBack callBack) {
        SharedPreferences sp = MainActivity.main.getSharedPreferences("file",Context.MODE_PRIVATE);
        Boolean isAgree =  sp.getBoolean("AGREE",false);
        if (isAgree) {
            callBack.argee();
            return false;
        }
        AgreementDialog agreementDialog = new AgreementDialog(MainActivity.main);
        agreementDialog.show();
        agreementDialog.setOnBtnClickListener(btnType -> {
            switch (btnType){
                case NOT_ARGEE_BTN_CLICK:
                    disagree();
                    agreementDialog.dismiss();
                    // Unlike install, this path leaves any closing of the activity to the
                    // callback.
                    callBack.reject();
                    break;
                case ARGEE_BTN_CLICK:
                    agree();
                    agreementDialog.dismiss();
                    callBack.argee();
                    break;

                case ARGEE_TEXT_CLICK:
                    break;
                case SECRET_TEXT_CLICK:
                    break;
            }
        });
        return true;
    }

}
