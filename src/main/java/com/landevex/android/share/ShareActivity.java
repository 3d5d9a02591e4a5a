/*
 * Reads share text and a share-type code from the launching intent. It then opens the app chosen
 * by that code, or copies the text to the clipboard, and finishes at once without setting a
 * layout. Codes 1 to 4 are handled; any other code, or an encoding failure, only finishes.
 */
package com.landevex.android.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String text = getIntent().getStringExtra("key_intent_share_info");
        // A missing type defaults to 0, which matches no case.
        int shareType = getIntent().getIntExtra("key_intent_share_type", 0);
        String url;

        // On API level 33 and above the Charset overload of URLEncoder.encode is used; older
        // levels use the charset-name overload, which declares the UnsupportedEncodingException
        // caught below.
        try {
            switch (shareType) {
                case 2: // LINE
                    url = "line://msg/text/" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                            URLEncoder.encode(text, StandardCharsets.UTF_8) :
                            URLEncoder.encode(text, "utf-8"));
                    Intent shareLine = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(shareLine);
                    break;
                case 3: // Gmail
                    Intent shareGmail = new Intent(Intent.ACTION_VIEW);
                    // The Gmail compose activity is targeted by its explicit class name, and the
                    // raw text goes in EXTRA_TEXT.
                    shareGmail.setClassName(
                            "com.google.android.gm",
                            "com.google.android.gm.ComposeActivityGmailExternal");
                    shareGmail.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(shareGmail);
                    break;
                case 1: // Twitter
                    // "+" is an encoded space. For example, the text "hi there" becomes
                    // "hi+there+LandeVex".
                    url = "https://twitter.com/intent/tweet?text=" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                            URLEncoder.encode(text, StandardCharsets.UTF_8).concat("+").concat(URLEncoder.encode("LandeVex", StandardCharsets.UTF_8)) :
                            URLEncoder.encode(text, "utf-8").concat("+").concat(URLEncoder.encode("LandeVex", "utf-8")));
                    Intent shareTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(shareTwitter);
                    break;
                case 4: // クリップボード
                    ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                    // The clip is stored as plain text with the label "text".
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                    Toast.makeText(this, "クリップボードにコピーしました", Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }

        // Reached after every branch and after a caught encoding error, so the activity never
        // stays on screen.
        finish();

    }

}
