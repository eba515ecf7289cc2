/*
 * Shows the send view model's text in a single TextView, so the label follows every value the view
 * model publishes.
 */
package com.welrotix.socialapp.ui.send;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.welrotix.socialapp.R;

public class SendFragment extends Fragment
{

private SendViewModel viewModel;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        // Scoped to this fragment, so the same view model is returned across configuration changes
        // and recreated views.
        viewModel =
        ViewModelProviders.of(this).get(SendViewModel.class);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_send, container, false);
final TextView textView = root.findViewById(R.id.text_send);
        // Observed with the view's lifecycle as owner, so updates stop once this view is destroyed.
        viewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
@Override
public void onChanged(String s)
        {
        textView.setText(s);
        }
        });
        return root;
        }
        }
