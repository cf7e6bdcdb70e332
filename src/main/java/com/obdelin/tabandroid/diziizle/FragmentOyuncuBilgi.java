/*
 * Shows a biography string, passed in the fragment's arguments under "biyo", in a single text
 * view, and leaves the layout's text unchanged when the value is missing or empty.
 */
package com.obdelin.tabandroid.diziizle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentOyuncuBilgi extends Fragment {

    private TextView text_view_biyografi;

    public FragmentOyuncuBilgi() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_oyuncu_bilgi, container, false);
        text_view_biyografi = (TextView) view.findViewById(R.id.text_view_biyografi);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments must not be null here, so the caller has to set arguments before the
        // fragment is shown.
        String biyo = getArguments().getString("biyo");

        if (!TextUtils.isEmpty(biyo)) {
            text_view_biyografi.setText(biyo);
        }
        super.onCreate(savedInstanceState);
    }
}
