/*
 * Full-screen, transparent dialog that shows a Video's show name, season and episode, title,
 * description and HTML metadata. newInstance stores the video in the arguments. onCreateDialog
 * reads it back and fills any views the layout holds. onStart notifies the host that the dialog is
 * shown, then either dismisses the dialog when there is no video or stretches its window.
 * onDismiss notifies the host, and the host must implement VideoInformationDialogListener.
 */
package com.veltavo.discoverygo.fragments.videoinformation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.veltavo.discoverygo.interfaces.listeners.VideoInformationDialogListener;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.dsfgo.R;
import com.veltavo.models.enums.TypeEnum;

/**
 * A dialog to display video meta data
 */
public class VideoInformationDialog extends DialogFragment
{
    private String TAG = Logger.getTag(getClass());

    /**
     * Set in onAttach; onStart and onDismiss still check it for null before calling it.
     */
    private VideoInformationDialogListener mVideoInformationDialogListener;
    /**
     * Read from the arguments in onCreateDialog; when it is null, onStart closes the dialog.
     */
    private Video mVideo;

    /**
     * Create a new instance of the video information dialog
     */
    public static VideoInformationDialog newInstance(Video video)
    {
        VideoInformationDialog videoInformationDialog = new VideoInformationDialog();

        Bundle args = new Bundle();
        // The key "video" must match the one read in onCreateDialog.
        args.putParcelable("video", video);
        videoInformationDialog.setArguments(args);

        return videoInformationDialog;
    }

    /* --------------------------------------------------------------------------------
     * Lifecycle Methods
     * -------------------------------------------------------------------------------- */
    /**
     * Verify if activity implements listener
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            mVideoInformationDialogListener = (VideoInformationDialogListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement VideoInformationDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Set video if Parcelable available
        Bundle args = getArguments();
        // Without arguments, mVideo stays null, the views stay empty and onStart dismisses the
        // dialog.
        if (args != null)
        {
            mVideo = args.getParcelable("video");
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);

        // The root is null because the AlertDialog receives the view through setView.
        View view = inflater.inflate(R.layout.dialog_video_information, null);
        builder.setView(view);

        // If we have a video, upate the views
        if (mVideo != null)
        {
            // Without a video, even the dismiss button gets no listener; onStart closes the dialog
            // instead.
            ImageButton btnDismiss = (ImageButton) view.findViewById(R.id.btn_dismiss);
            btnDismiss.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });

            TextView txtShowName = (TextView) view.findViewById(R.id.txt_show_name);
            // Each view is null-checked, so a layout without one of these ids just skips that
            // field.
            if (txtShowName != null)
            {
                // Without a show, the name is null and the view is hidden with GONE.
                String showName = mVideo.getShow() != null ? mVideo.getShow().getName() : null;
                txtShowName.setText(showName);
                txtShowName.setVisibility(showName != null ? View.VISIBLE : View.GONE);
            }

            // if seasonEpisodeNumbers exists, then show txt
            TextView txtSeasonEpisodeNumbers = (TextView) view.findViewById(R.id.txt_season_episode_numbers);
            if (txtSeasonEpisodeNumbers != null)
            {
                txtSeasonEpisodeNumbers.setText(mVideo.getSeasonEpisodeNumbers());
                // Hidden when the video has no season and episode text.
                txtSeasonEpisodeNumbers.setVisibility(mVideo.getSeasonEpisodeNumbers() != null ? View.VISIBLE : View.GONE);
            }

            TextView txtVideoName = (TextView) view.findViewById(R.id.txt_video_name);
            if (txtVideoName != null)
            {
                // STUNT videos get up to two title lines; other types keep the layout's setting.
                if (mVideo.getTypeEnum() == TypeEnum.STUNT)
                {
                    txtVideoName.setMaxLines(2);
                }
                txtVideoName.setText(mVideo.getName());
            }

            TextView txtDescription = (TextView) view.findViewById(R.id.txt_video_description);
            if (txtDescription != null)
            {
                // Uses the standard description text, or null when the video has no description.
                txtDescription.setText(mVideo.getDescription() != null ? mVideo.getDescription().getStandard() : null);
            }

            TextView txtMetaData = (TextView) view.findViewById(R.id.txt_video_meta);
            if (txtMetaData != null)
            {
                // The metadata string is built by getWideDetails from the activity and parsed as
                // HTML before display.
                txtMetaData.setText(Html.fromHtml(mVideo.getWideDetails(getActivity())));
            }
        }

        return builder.create();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (mVideoInformationDialogListener != null)
        {
            // Called even when the dialog is about to dismiss itself, so the host always sees a
            // shown call followed by a dismissed call.
            mVideoInformationDialogListener.onDialogShown();
        }


        // If we no longer have a video, fail
        if (mVideo == null)
        {
            // The return skips the window setup for a dialog that is closing.
            dismiss();
            return;
        }

        // Override the layout params after we've constructed so we can set our own
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The existing attributes are copied, so only the size and margins change, and both
        // dimensions are set to MATCH_PARENT.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 0.0f;
        params.verticalMargin = 0.0f;
        getDialog().getWindow().setAttributes(params);
        // A transparent background keeps the window's default frame from showing around the
        // layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        if (mVideoInformationDialogListener != null)
        {
            // Runs on every dismissal, including the one triggered in onStart when there is no
            // video.
            mVideoInformationDialogListener.onDialogDismissed();
        }
    }
}
