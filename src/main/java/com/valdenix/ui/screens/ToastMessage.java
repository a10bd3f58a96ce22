/*
 * Shows an image-only toast built from the toast_layout resource, with the positive image in one
 * method and the not-sent image in the other; both take the duration from the caller.
 */
package com.valdenix.ui.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valdenix.R;

public class ToastMessage {
/* Shows an image Toast
   for the desired duration
*/
public static void displayToastFromResource(Context context, int Duration, int GravityX, ViewGroup root) {
       // With a non-null root, inflate attaches the layout to root and returns root, so the image
       // lookup and the toast view both use that root; with null it returns the new layout.
       View toastLayout = LayoutInflater.from(context).inflate(R.layout.toast_layout, root);
        ImageView toastImageView = toastLayout.findViewById(R.id.toast_image);
        toastImageView.setImageResource(R.drawable.toast_message);
        Toast toast = new Toast(context);
       toast.setDuration(Duration);
        toast.setView(toastLayout);
        toast.show();
    }
 
public static void displayNegativeToastFromResource(Context context, int Duration, int GravityX, ViewGroup root) {
        View toastLayout = LayoutInflater.from(context).inflate(R.layout.toast_layout, root);
        ImageView toastImageView = toastLayout.findViewById(R.id.toast_image);
        toastImageView.setImageResource(R.drawable.not_sent);
        Toast toast = new Toast(context);
        toast.setDuration(Duration);
        toast.setView(toastLayout);
        toast.show();
    }
}
