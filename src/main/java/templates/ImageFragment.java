/*
 * Offers two buttons that start the system gallery picker or the camera for a photo. Both intents
 * are started from the activity, not the fragment, so the result arrives in the activity's
 * onActivityResult under BitmapUtils' request codes. The fragment handles no result itself.
 */
package templates;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.image.BitmapUtils;
import app.image.ExceptionLogger;
import app.res.IdResources;
import app.res.LayoutResources;

/**
 * The photo tab: picks a photo from the gallery or takes one with the camera. The activity gets
 * the result in its onActivityResult (BitmapUtils.handleGalleryResult / handleCameraResult).
 */
public class ImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragmentImage, container, false);
        view.findViewById(IdResources.galleryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                start(intent, BitmapUtils.GALLERY_REQUEST);
            }
        });
        view.findViewById(IdResources.cameraButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo to the Uri from BitmapUtils.getCameraUri, and
                // the flag lets the camera app write to that Uri.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, BitmapUtils.getCameraUri(getActivity()));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                start(intent, BitmapUtils.CAMERA_REQUEST);
            }
        });
        return view;
    }

    private void start(Intent intent, int requestCode) {
        try {
            // When no app can handle the intent, the exception is logged and nothing else happens.
            getActivity().startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            new ExceptionLogger().logException(e, "ActivityNotFoundException");
        }
    }
}
