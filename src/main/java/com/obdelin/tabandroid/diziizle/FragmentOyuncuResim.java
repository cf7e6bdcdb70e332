/*
 * Shows one person's picture and name from the fragment's arguments. "resim_link" is a path
 * appended to a TMDB w500 image address and loaded through Volley's shared ImageLoader, while
 * "name" is written into a text view that belongs to the host activity. A missing path, or the
 * text "null", shows a bundled placeholder instead.
 */
package com.obdelin.tabandroid.diziizle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class FragmentOyuncuResim extends Fragment {

    private VolleySingleton volleySingleton;
    private ImageView image_view_oyuncu;
    private ImageLoader imageLoader;
    private String name;

    public FragmentOyuncuResim() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_oyuncu_resim, container, false);

        image_view_oyuncu = (ImageView) view.findViewById(R.id.image_view_oyuncu);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments must be non-null, so the caller has to supply both keys in a bundle.
        Bundle bundle = getArguments();
        name = bundle.getString("name");
        String resimlink = bundle.getString("resim_link");
        // The literal string "null" counts as no path; for example, a path "/abc.jpg" becomes the
        // full w500 address, while "null" or an empty value goes to the placeholder.
        if (!TextUtils.isEmpty(resimlink) && !TextUtils.equals("null", resimlink)) {
            resimlink = "http://image.tmdb.org/t/p/w500" + resimlink;
            imageLoader.get(resimlink,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley may call this first with isImmediate true and a null bitmap
                            // while loading, which leaves the view empty until the bitmap arrives.
                            image_view_oyuncu.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            image_view_oyuncu.setImageResource(R.drawable.yok_300x450);
                        }
                    });

        } else {
            image_view_oyuncu.setImageResource(R.drawable.yok_300x450);
        }

        // Looked up in the activity's view tree, not this fragment's layout, so the name is set
        // only when the host has that view and the name is non-empty.
        TextView text_view_isim = (TextView) getActivity().findViewById(R.id.text_view_isim);
        if (text_view_isim != null && !TextUtils.isEmpty(name)) {
            text_view_isim.setText(name);
        }

    }


}
