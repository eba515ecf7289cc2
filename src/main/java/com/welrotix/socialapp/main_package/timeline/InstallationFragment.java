/*
 * Shows a message with three animated indicator dots. The message comes from the "message"
 * argument in onCreate and must be present, because onCreateView compares it. Only "Searching your
 * friends" starts checkStatus, which reads state from the preference manager and reschedules
 * itself on a Handler every second, restarting the indicator animation on each cycle. When the
 * sync state becomes "Refreshcontact", it finishes the activity and opens SplashActivity.
 * onDestroyView removes pending callbacks, so no check runs after the view is gone.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.IndicatorAnimator;
import com.welrotix.socialapp.utils.SplashActivity;

import java.util.ArrayList;

public class InstallationFragment extends Fragment {
    private String message;
    private IndicatorAnimator indicatorAnimator;
    private View rootView;
    private Handler handler;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null) {
            Bundle bundle = getArguments();
            message = bundle.getString("message");

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_installation,container,false);
        ArrayList<ImageView> views = new ArrayList<>();
        views.add((ImageView) rootView.findViewById(R.id.indicator_dot_1));
        views.add((ImageView) rootView.findViewById(R.id.indicator_dot_2));
        views.add((ImageView) rootView.findViewById(R.id.indicator_dot_3));
        indicatorAnimator = new IndicatorAnimator(views,5000);
        TextView messageTv = rootView.findViewById(R.id.message_);
        messageTv.setText(message);
        if (message.equals("Searching your friends")){
            checkStatus(container.getContext());
        }
        return rootView;
    }

    // Polls the stored status every second until contacts need refreshing, then restarts at the splash screen
    private void checkStatus(Context context){
        String syncStatus = AppController.getInstance().getPrefManager().getPullFlag();
        String groupCreationStatus = AppController.getInstance().getPrefManager().getSyncState();
        // A sync state other than "Refreshcontact" or "Installation", or a pull flag other than
        // "true", ends polling with no further action.
        if (groupCreationStatus.equals("Refreshcontact")){
            getActivity().finish();
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            startActivity(intent);
        }else {
            if (groupCreationStatus.equals("Installation")){
                if (syncStatus.equals("true")){
                    indicatorAnimator.start();
                    // A new Handler is created on each cycle and stored in the field, which
                    // onDestroyView uses to cancel the pending check.
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            indicatorAnimator.stop();
                            checkStatus(context);
                        }
                    },1000);
                }
            }
        }
    }
    @Override
    public void onDestroyView() {
        // handler is null when polling never started, and in that case there is nothing to cancel.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            indicatorAnimator.stop();
        }
        super.onDestroyView();
    }
}
