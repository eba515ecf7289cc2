/*
 * Shows a four-digit PIN pad that checks the typed digits against the password passed in its
 * arguments. Each digit button appends to enteredPin through onbtnClick and addDigit, the clear
 * button drops the last digit, and updateDots redraws the four dot images after every change so
 * they mirror the PIN's length. When four digits match, the hosting activity is finished with
 * RESULT_OK. The forgot link replaces this fragment in screenlock_container with
 * mScreenForgotPassword, passing on the same password and recovery strings.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welrotix.socialapp.R;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

public class mScreenLockFragment extends Fragment {

    /**
     * Expected PIN, read from the "password" argument; it stays null without arguments, and then
     * no entry can ever match.
     */
    private String password;
    /**
     * Recovery text from the arguments, used here only to forward to the forgot-password screen.
     */
    private String recovery;
    private View rootView;
    private Button digitButton0;
    private Button digitButton1;
    private Button digitButton2;
    private Button digitButton3;
    private Button digitButton4;
    private Button digitButton5;
    private Button digitButton6;
    private Button digitButton7;
    private Button digitButton8;
    private Button digitButton9;
    private TextView forgotButton;
    private ImageButton clearButton;

    /**
     * Filled in layout order, so that the list entry at index i stands for the (i+1)th digit.
     */
    private ImageView dotView1;
    private ImageView dotView2;
    private ImageView dotView3;
    private ImageView dotView4;

    /**
     * Digits typed so far; it starts empty, and after each onbtnClick it holds one to four
     * characters.
     */
    private String enteredPin = "";

    /**
     * Filled by hand in onCreateView and then bound again by ButterKnife from the same ids, so it
     * holds dot_1 to dot_4 in that order.
     */
    @BindViews({R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4})
    List<ImageView> dots ;

    public mScreenLockFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both strings stay null.
        if (getArguments() != null ) {
            password = getArguments().getString("password");
            recovery = getArguments().getString("recovery");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_screen_lock, container, false);
        getClass().getName();
        container.getContext();

        // Now we can simply find the views like this
        digitButton0 = (Button)rootView.findViewById(R.id.btn0);
        digitButton1 = (Button)rootView.findViewById(R.id.btn1);
        digitButton2 = (Button)rootView.findViewById(R.id.btn2);
        digitButton3 = (Button)rootView.findViewById(R.id.btn3);
        digitButton4 = (Button)rootView.findViewById(R.id.btn4);
        digitButton5 = (Button)rootView.findViewById(R.id.btn5);
        digitButton6 = (Button)rootView.findViewById(R.id.btn6);
        digitButton7 = (Button)rootView.findViewById(R.id.btn7);
        digitButton8 = (Button)rootView.findViewById(R.id.btn8);
        digitButton9 = (Button)rootView.findViewById(R.id.btn9);

        // Each listener forwards its own Button so that addDigit can read the id and map it to a
        // digit.
        digitButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onbtnClick(digitButton0);
            }
        });
        digitButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onbtnClick(digitButton1);
            }
        });
        digitButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onbtnClick(digitButton2);
            }
        });
        digitButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onbtnClick(digitButton3);
            }
        });
        digitButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onbtnClick(digitButton4);
            }
        });
        digitButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onbtnClick(digitButton5);
            }
        });
        digitButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onbtnClick(digitButton6);
            }
        });
        digitButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onbtnClick(digitButton7);
            }
        });
        digitButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onbtnClick(digitButton8);
            }
        });
        digitButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onbtnClick(digitButton9);
            }
        });

        forgotButton = (TextView)rootView.findViewById(R.id.btnforgot);
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveForgotPage();
            }
        });

        clearButton = (ImageButton)rootView.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClear();
            }
        });

        dotView1 = (ImageView)rootView.findViewById(R.id.dot_1);
        dotView2 = (ImageView)rootView.findViewById(R.id.dot_2);
        dotView3 = (ImageView)rootView.findViewById(R.id.dot_3);
        dotView4 = (ImageView)rootView.findViewById(R.id.dot_4);

        // Order matters, because updateDots indexes this list by digit position.
        dots = new ArrayList<>();
        dots.add(dotView1);
        dots.add(dotView2);
        dots.add(dotView3);
        dots.add(dotView4);
        // Runs last, so the @OnClick bindings are attached after the listeners above; a view keeps
        // one click listener, so for these ids ButterKnife's handlers are the ones left, and they
        // call the same methods.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Passes password and recovery on unchanged and adds the transaction to the back stack, so the
     * activity's onBackPressed can pop back to this PIN pad.
     */
    @OnClick(R.id.btnforgot) public void moveForgotPage() {
        Bundle args = new Bundle();
        args.putString("password", password);
        args.putString("recovery", recovery);
        Fragment fragment = new mScreenForgotPassword();
        FragmentManager fragmentManager = getParentFragmentManager();
        fragment.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.screenlock_container, fragment);
        transaction.addToBackStack("mScreenLockFragment");
        transaction.commit();
    }

    /**
     * Does nothing on an empty PIN; otherwise it drops the last digit, e.g. "372" becomes "37" and
     * the third dot turns off.
     */
    @OnClick(R.id.btn_clear) public void onClear(){
            if(enteredPin.length() > 0){
                enteredPin = removeLastChar(enteredPin);
                updateDots();
            }
        }

        /**
         * Maps a button id to its digit and appends it; an id outside btn0 to btn9 leaves
         * enteredPin untouched.
         */
        private void addDigit(int id) {
            switch (id) {
                case R.id.btn0:
                    enteredPin += "0";
                    break;
                case R.id.btn1:
                    enteredPin += "1";
                    break;
                case R.id.btn2:
                    enteredPin += "2";
                    break;
                case R.id.btn3:
                    enteredPin += "3";
                    break;
                case R.id.btn4:
                    enteredPin += "4";
                    break;
                case R.id.btn5:
                    enteredPin += "5";
                    break;
                case R.id.btn6:
                    enteredPin += "6";
                    break;
                case R.id.btn7:
                    enteredPin += "7";
                    break;
                case R.id.btn8:
                    enteredPin += "8";
                    break;
                case R.id.btn9:
                    enteredPin += "9";
                    break;
                default:
                    return;
            }
        }

    /**
     * Returns null or an empty string unchanged, so substring is never called with a negative end.
     */
    private String removeLastChar(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        return str.substring(0, str.length() - 1);
    }


    /**
     * Appends the digit, then compares with password only at exactly four digits. A wrong
     * four-digit entry is kept, and the next press makes five, which the else branch collapses to
     * just the new digit: with "1234" wrong, pressing 5 gives "12345", which becomes "5" and
     * lights one dot.
     */
    @OnClick({R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9}) public void onbtnClick(Button btn) {
            addDigit(btn.getId());
            if(enteredPin.length() == 4){
                if(enteredPin.equals(password)){
                    requireActivity().getSupportFragmentManager();
                    Intent returnIntent = new Intent();
                    // On a match the activity returns RESULT_OK with an empty Intent and closes,
                    // so a caller that started it for a result sees the unlock.
                    requireActivity().setResult(Activity.RESULT_OK, returnIntent);
                    requireActivity().finish();
                }
            }
            else if(enteredPin.length() > 4){
                // A fifth digit starts a new PIN
                enteredPin = "";
                addDigit(btn.getId());
            }
            // Runs on every path, so the dots also reflect the reset to one digit.
            updateDots();
        }

    /**
     * Lights one dot per entered digit and clears the rest; onbtnClick trims enteredPin to at most
     * four characters first, so dots.get stays in range.
     */
    private void updateDots() {
        for (int i = 0; i < enteredPin.length(); i++) {
            dots.get(i).setImageResource(R.drawable.dot_enable);
        }

        // At four digits every dot is already lit, so this pass is skipped.
        if(enteredPin.length() < 4) {
            for (int i = enteredPin.length(); i < 4; i++) {
                dots.get(i).setImageResource(R.drawable.dot_disable);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
