/*
 * Shows the about page and turns its review image into a link: tapping it asks the system to view
 * a fixed store URL, so whatever app handles that URL opens it.
 */
package com.zenbeza.storyofend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AboutFragment extends Fragment {

    private ImageView reviewImagebutton;
    private View fragView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        fragView = inflater.inflate(R.layout.about, container, false);
        reviewImagebutton=(ImageView)fragView.findViewById(R.id.reviewimagebutton);
        reviewImagebutton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String myUrl="https://play.google.com/store/apps/details?id=com.zenbeza.storyofend";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
            }
            
        });
        
        return fragView;
    }

}
