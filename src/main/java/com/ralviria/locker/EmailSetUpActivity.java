/*
 * Asks for an email address and handles two cases. On first setup, when no email is stored, it
 * saves the email together with the PIN passed in the "pwd" extra, then opens
 * LockedItemsListActivity. When an email already exists, it only replaces the email and closes.
 * Input must be non-empty and match the platform email pattern before anything is saved.
 */
package com.ralviria.locker;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class EmailSetUpActivity extends AppCompatActivity {

    MyApplication mApplication;
    EditText mEmailText;
    String mPassword,mOldEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        init();
    }

    private void init(){
        mApplication = (MyApplication) getApplication();
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "HelveticaNeueLTStd-MdCn.otf");
        ((TextView) findViewById(R.id.app_name)).setTypeface(typeface);
        ((TextView) findViewById(R.id.enter_email)).setTypeface(typeface);
        // The PIN from the previous step is used only in the first-setup branch.
        mPassword = getIntent().getStringExtra("pwd");
        mEmailText = findViewById(R.id.email_text);
        // With no user data, mOldEmail stays null, and the screen behaves as first setup.
        if(mApplication.mUserData != null){
            mOldEmail = mApplication.mUserData.email;
        }
        mEmailText.setText(mOldEmail);
        Button doneButton = findViewById(R.id.next);
        // An existing email means this is a change, so the button reads "done" instead of its
        // default label.
        if(!TextUtils.isEmpty(mOldEmail)){
            doneButton.setText(R.string.done);
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = mEmailText.getText().toString();
                if(TextUtils.isEmpty(email)) {
                    Toast.makeText(EmailSetUpActivity.this, getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
                }else if(!isValidEmail(email)) {
                    Toast.makeText(EmailSetUpActivity.this, getString(R.string.enter_valid_email), Toast.LENGTH_SHORT).show();
                }else{
                    // An empty old email selects the first-setup path, which stores the PIN as
                    // well.
                    if(TextUtils.isEmpty(mOldEmail)) {
                        mApplication.mUserData.email = email;
                        mApplication.mUserData.pin = mPassword;
                        Utils.saveData(mApplication.mUserData);
                        Intent intent = new Intent(EmailSetUpActivity.this, LockedItemsListActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        mApplication.mUserData.email = email;
                        Utils.saveData(mApplication.mUserData);
                        Toast.makeText(EmailSetUpActivity.this, getString(R.string.email_change_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });
    }

    private boolean isValidEmail(String email){
        // The whole string must match, so surrounding spaces make it invalid.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

}
