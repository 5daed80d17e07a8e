package com.ralviria.locker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class KeyPad extends LinearLayout {

    ArrayList<View> mButtons = new ArrayList<>();

    KeypadListener mKeypadListener;

    View.OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int pressedKey = 0;
            switch (v.getId()) {
                case R.id.one:
                    pressedKey = 1;
                    break;
                case R.id.two:
                    pressedKey = 2;
                    break;
                case R.id.three:
                    pressedKey = 3;
                    break;
                case R.id.four:
                    pressedKey = 4;
                    break;
                case R.id.five:
                    pressedKey = 5;
                    break;
                case R.id.six:
                    pressedKey = 6;
                    break;
                case R.id.seven:
                    pressedKey = 7;
                    break;
                case R.id.eight:
                    pressedKey = 8;
                    break;
                case R.id.nine:
                    pressedKey = 9;
                    break;
                case R.id.back:
                    pressedKey = 99;
                    break;
                case R.id.done:
                    pressedKey = 100;
                    break;
            }

            if (mKeypadListener != null) {
                mKeypadListener.onKeyDown(pressedKey);
            }
        }
    };

    public KeyPad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyPadListener(KeypadListener listener) {
        mKeypadListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mButtons.add(findViewById(R.id.one));
        mButtons.add(findViewById(R.id.two));
        mButtons.add(findViewById(R.id.three));
        mButtons.add(findViewById(R.id.four));
        mButtons.add(findViewById(R.id.five));
        mButtons.add(findViewById(R.id.six));
        mButtons.add(findViewById(R.id.seven));
        mButtons.add(findViewById(R.id.eight));
        mButtons.add(findViewById(R.id.nine));
        mButtons.add(findViewById(R.id.zero));
        mButtons.add(findViewById(R.id.back));
        mButtons.add(findViewById(R.id.done));

        for (View view : mButtons) {
            view.setOnClickListener(mClickListener);
        }
    }

    public interface KeypadListener {
        /**
         * 0 - 9 numbers, 99 -> Back, 100 -> Done
         */
        void onKeyDown(int keyPressed);
    }
}
