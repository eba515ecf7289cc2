/*
 * Shows a four-digit PIN pad that unlocks the current chatroom, taking the expected password and
 * related values from its arguments. Each digit press appends to pin, and onbtnClick then checks
 * the length. At four digits, a match marks ClientHolder.client unlocked and finishes the host
 * activity; a fifth press starts a new pin from that digit. updateDots mirrors pin's length on
 * four indicator images, and the clear button removes the last digit. The forgot link replaces
 * this fragment with ForgotPasswordFragment and passes the same arguments on.
 */
package com.welrotix.socialapp.main_package.timeline.chat;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.chat.database.ChatDatabaseHelper;

import com.welrotix.socialapp.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenLockFragment extends Fragment {
    private Context context;

    private TextView forgotTextView;
    private ImageButton clearButton;

    /**
     * Indicator images in entry order. Dot i is shown enabled when pin has more than i digits.
     */
    @BindViews({R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4})
    List<ImageView> dots;


    private String screenType = null;
    private String password;
    private String recovery = null;
    private String userId = null;

    /**
     * Digits entered so far. onbtnClick brings its length back to four or fewer before updateDots
     * reads it.
     */
    private String pin = "";

    public ScreenLockFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_screen_lock, container, false);
        // The context comes from the parent container and is used only to build the database
        // helper on a correct PIN.
        context = container.getContext();

        digitButton0 = (Button) rootView.findViewById(R.id.btn0);
        digitButton1 = (Button) rootView.findViewById(R.id.btn1);
        digitButton2 = (Button) rootView.findViewById(R.id.btn2);
        digitButton3 = (Button) rootView.findViewById(R.id.btn3);
        digitButton4 = (Button) rootView.findViewById(R.id.btn4);
        digitButton5 = (Button) rootView.findViewById(R.id.btn5);
        digitButton6 = (Button) rootView.findViewById(R.id.btn6);
        digitButton7 = (Button) rootView.findViewById(R.id.btn7);
        digitButton8 = (Button) rootView.findViewById(R.id.btn8);
        digitButton9 = (Button) rootView.findViewById(R.id.btn9);

        digitButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onbtnClick(digitButton0);
            }
        });

        digitButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onbtnClick(digitButton1);
            }
        });
        digitButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onbtnClick(digitButton2);
            }
        });
        digitButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onbtnClick(digitButton3);
            }
        });
        digitButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onbtnClick(digitButton4);
            }
        });
        digitButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onbtnClick(digitButton5);
            }
        });
        digitButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onbtnClick(digitButton6);
            }
        });
        digitButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onbtnClick(digitButton7);
            }
        });
        digitButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onbtnClick(digitButton8);
            }
        });
        digitButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onbtnClick(digitButton9);
            }
        });


        forgotTextView = (TextView) rootView.findViewById(R.id.btnforgot);
        forgotTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveForgotPage();
            }
        });

        clearButton = (ImageButton) rootView.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClear();
            }
        });

        dot1 = (ImageView) rootView.findViewById(R.id.dot_1);
        dot2 = (ImageView) rootView.findViewById(R.id.dot_2);
        dot3 = (ImageView) rootView.findViewById(R.id.dot_3);
        dot4 = (ImageView) rootView.findViewById(R.id.dot_4);

        // The order of this list matters, because updateDots indexes it by digit position.
        dots = new ArrayList<ImageView>();
        dots.add(dot1);
        dots.add(dot2);
        dots.add(dot3);
        dots.add(dot4);

        // Runs after the listeners and dots list above are set, so the click listeners and dots
        // list that ButterKnife binds are the ones in effect. Both lead to the same handler
        // methods and the same views.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These arguments come from the host activity. "password" is the expected pin, and the
            // other values are passed on unchanged to the forgot screen.
            screenType = getArguments().getString("ScreenType");
            password = getArguments().getString("password");
            recovery = getArguments().getString("recovery");
            userId = getArguments().getString("userId");
        }
    }

    /**
     * Enables the first pin.length dots and disables the rest; for example, pin "12" gives two
     * enabled and two disabled dots. pin must be four digits or fewer, or get(index) goes past the
     * list.
     */
    private void updateDots() {
        for( int index = 0 ; index < pin.length() ; index++ ) {
            dots.get( index ).setImageResource( R.drawable.dot_enable );
        }


        if( pin.length() < 4 ) {
            for( int index = pin.length() ; index < 4 ; index++ ) {
                dots.get( index ).setImageResource( R.drawable.dot_disable );
            }
        }
    }

    /**
     * Maps a button id to its digit. Any other id leaves pin unchanged.
     */
    private void addDigit( int resid ) {
        switch( resid ) {
            case R.id.btn0:
                pin = pin + "0";
                break;
            case R.id.btn1:
                pin = pin + "1";
                break;
            case R.id.btn2:
                pin = pin + "2";
                break;
            case R.id.btn3:
                pin = pin + "3";
                break;
            case R.id.btn4:
                pin = pin + "4";
                break;
            case R.id.btn5:
                pin = pin + "5";
                break;
            case R.id.btn6:
                pin = pin + "6";
                break;
            case R.id.btn7:
                pin = pin + "7";
                break;
            case R.id.btn8:
                pin = pin + "8";
                break;
            case R.id.btn9:
                pin = pin + "9";
                break;
            default:
                break;
        }
    }

    /**
     * Null or empty input is returned as it is, so trimming an empty string never throws.
     */
    private String removeLastChar( String str ) {
        if( str == null || str.length() == 0 ) {
            return str;
        }

        return str.substring( 0, str.length() - 1 );
    }

    @OnClick({R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9})
    public void onbtnClick(Button button) {
        addDigit( button.getId() );

        // A wrong four-digit pin stays on screen with all four dots enabled. The next press turns
        // it into five digits, which is reset to the new digit alone: after "1235" against "1234",
        // pressing 7 gives "12357" and then "7".
        if( pin.length() == 4 ) {
            if( pin.equals( password ) ) {
                ChatDatabaseHelper helper = new ChatDatabaseHelper(context);


                // The unlock state lives on the shared client record. Finishing the host activity
                // leaves the lock screen.
                ClientHolder.client.setUnlocked(true);
                getActivity().finish();
            }
        } else if( pin.length() > 4 ) {
            pin = "";
            addDigit( button.getId() );
        }

        updateDots();
    }

    @OnClick(R.id.btn_clear)
    public void onClear() {
        // The guard leaves the dots untouched when there is nothing to delete.
        if( pin.length() > 0 ) {
            pin = removeLastChar( pin );
            updateDots();
        }
    }

    /**
     * Adding this to the back stack lets the host's back handler pop from the forgot screen back
     * to this pad.
     */
    @OnClick(R.id.btnforgot)
    public void moveForgotPage() {
        Fragment forgetPassFrgment = new ForgotPasswordFragment();
        FragmentManager fragmentManager = getFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("ScreenType", screenType);
        bundle.putString("password", password);
        bundle.putString("recovery", recovery);
        bundle.putString("userId", userId);
        forgetPassFrgment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.screenlock_container, forgetPassFrgment);
        fragmentTransaction.addToBackStack("ScreenLockFragment");
        fragmentTransaction.commit();
    }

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

    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
