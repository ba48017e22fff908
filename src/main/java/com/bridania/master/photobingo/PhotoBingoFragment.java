/*
 * Shows a three-by-three photo bingo card, lets the user photograph each square through the camera
 * activity, and combines the photos into one saved image that can be shared. When the build flag
 * in preferences is clear, onViewCreated builds a new card from the card repository, official or
 * random according to the "Bingo_Card_Mode" argument, and saves the captions to preferences; when
 * the flag is set, it restores captions and photo paths from preferences instead. Tapping a square
 * opens a dialog whose confirm button starts the camera for a result with request codes 1 to 9,
 * and onActivityResult stores the returned path and reloads that square. The complete button, once
 * storage permission is granted, draws every photographed square onto a background image in an
 * AsyncTask and then offers sharing or resetting the card. The parallel arrays cells, photoViews
 * and captions, all indexed 0 to 8, carry the state shared by these paths.
 */
package com.bridania.master.photobingo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.AppResources.Drawable2;
import com.bridania.master.AppResources.Id;
import com.bridania.master.AppResources.Layout;
import com.bridania.master.AppResources.Style;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.preferences.ExtraPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Handles clicks on its own squares and on the complete button. The host is looked up as a
 * CompletionListener on attach and is told when the user leaves the saved-card dialog.
 */
public class PhotoBingoFragment
extends BaseFragment
implements View.OnClickListener
{
    private static final String LOG_TAG = PhotoBingoFragment.class.getSimpleName();

    /**
     * No arguments are set, so onViewCreated falls back to mode 0 through BundleUtils and builds
     * from the official cards.
     */
    public static PhotoBingoFragment newInstance()
    {
        return new PhotoBingoFragment();
    }

    /**
     * The mode is stored under the same key onViewCreated reads. Mode 0 selects the official
     * cards, and any other value selects the random ones.
     */
    public static PhotoBingoFragment newInstanceForMode(int mode) {

        PhotoBingoFragment pbf = new PhotoBingoFragment();
        Bundle b = new Bundle();
        b.putInt("Bingo_Card_Mode", mode);
        pbf.setArguments(b);

        return pbf;
    }

    /**
     * Called from both buttons of the saved-card dialog, so the host decides what happens after
     * the user is done with a saved card.
     */
    public static interface CompletionListener
    {
        void onComplete();
    }

    /**
     * One entry per square. Index i lines up with photoViews[i], captions[i], caption key
     * BINGO_(02+i), path key BINGO_(11+i) and camera request code i+1. For example, the center
     * square i=4 uses BINGO_06, BINGO_15 and request code 5.
     */
    protected PhotoCell[] cells;
    protected FrameLayout[] photoViews;
    /**
     * Holds the original card texts. A cell's own caption is cleared once it has a photo, but this
     * array keeps the text, so the dialog prompt and the analytics label still have it.
     */
    protected String[] captions;
    private LinearLayout photoHolder;

    protected int cardMode;
    /**
     * Set true in onPreExecute and false at the end of onPostExecute. While it is true, the
     * complete button does nothing, so only one save runs at a time.
     */
    protected boolean saving;
    /**
     * Target rectangles on the 480px output, in row-major order to match cell indices. Each square
     * is 145px wide (18..163) with a 149px step, so index 4 covers 167..312 on both axes, the
     * center of the card.
     */
    public static final Rect[] SMALL_CELL_BOUNDS =
    {new Rect(18, 18, 163, 163), new Rect(167,18,312,163), new Rect(316,18,461,163),
            new Rect(18,167,163,312),new Rect(167,167,312,312),new Rect(316,167,461,312),
            new Rect(18,316,163,461),new Rect(167,316,312,461),new Rect(316,316,461,461)};
    /**
     * The same layout for the 960px output. Squares are 294px wide (24..318), and columns start at
     * 24, 333 and 642, so index 8 covers 642..936 in both directions.
     */
    public static final Rect[] LARGE_CELL_BOUNDS =
    {new Rect(24, 25, 318, 319), new Rect(333,25,627,319), new Rect(642,25,936,319),
            new Rect(24,333,318,627),new Rect(333,333,627,627),new Rect(642,333,936,627),
            new Rect(24,642,318,936),new Rect(333,642,627,936),new Rect(642,642,936,936)};

    protected CompletionListener listener;

    /**
     * Holds at most one open dialog. showDialog dismisses the previous one before creating the
     * next, and dismissDialog sets this back to null.
     */
    protected Dialog dialog;

    protected Drawable placeholderBackground;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Resolved at attach time so the host is known before any saved-card dialog button can
        // call onComplete on it.
        listener = getCallback(CompletionListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The options menu is invalidated around each save through supportInvalidateOptionsMenu,
        // so the host menu can reflect the saving state.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(Layout.photo_bingo_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        // With no arguments, or with no value under this key, the mode is 0 and the official card
        // set is used.
        cardMode = BundleUtils.getOrDefault("Bingo_Card_Mode", 0, getArguments());
        photoHolder = (LinearLayout) v.findViewById(Id.ll_photobingo_holder);
        // The order of these ids fixes each square's index 0 to 8. The bounds arrays, the
        // preference keys and the request-code mapping in onClick all depend on this order.
        photoViews = new FrameLayout[] {
                (FrameLayout) v.findViewById(Id.photo_pos1),
                (FrameLayout) v.findViewById(Id.photo_pos2),
                (FrameLayout) v.findViewById(Id.photo_pos3),
                (FrameLayout) v.findViewById(Id.photo_pos4),
                (FrameLayout) v.findViewById(Id.photo_pos5),
                (FrameLayout) v.findViewById(Id.photo_pos6),
                (FrameLayout) v.findViewById(Id.photo_pos7),
                (FrameLayout) v.findViewById(Id.photo_pos8),
                (FrameLayout) v.findViewById(Id.photo_pos9)
        };

        placeholderBackground = photoViews[0].getBackground();

        // Filled with empty cells first, so every slot is non-null even if the card building below
        // fails partway. onDestroy and saveCard walk every slot.
        cells = new PhotoCell[photoViews.length];

        for(int i=0; i<cells.length; i++)
        {
            cells[i] = new PhotoCell();
        }

        // Only the complete button is wired here. The nine squares get their listener in onResume.
        setClickListeners(new int[] { Id.complete_btn });

        ExtraPreferences prefs = PreferencesManager.getExtraPreferences();

        // A clear flag means no card is in progress, so a new one is drawn and saved. A set flag
        // means an earlier card exists and is restored from preferences.
        if(!prefs.getFlag("BINGO_01"))
        {
            boolean hasCenterCard = true;

            try
            {
                // A center card counts as present unless the repository returns the literal text
                // "null" or throws. Either of those cases means the grid is filled only from the
                // main list.
                if (cardMode == 0)
                {
                    hasCenterCard = !BingoCardRepository.getOfficialCenterCard().contentEquals("null");
                }
                else
                {
                    hasCenterCard = !BingoCardRepository.getRandomCenterCard().contentEquals("null");
                }
            }
            catch(Exception e)
            {
                hasCenterCard = false;
            }

            captions = new String[photoViews.length];

            ArrayList<String> cards = new ArrayList<>();

            try
            {

                if(cardMode == 0)
                {
                    // The repository is told whether a center card exists. After the optional
                    // insertion below, the list needs nine entries, because cards.get(8) is read
                    // when the captions are saved.
                    cards = new ArrayList<>(BingoCardRepository.getOfficialCards(hasCenterCard));
                }
                else
                {
                    cards = new ArrayList<>(BingoCardRepository.getRandomCards(hasCenterCard));
                }

                if(hasCenterCard)
                {
                    // Inserting at index 4 puts the center card in the middle square and shifts
                    // later entries down. For example, [a..h] becomes [a, b, c, d, center, e, f,
                    // g, h].
                    cards.add(4, cardMode == 0 ?
                            BingoCardRepository.getOfficialCenterCard() :
                            BingoCardRepository.getRandomCenterCard());
                }

                // Each new cell starts with the placeholder bitmap and shows its caption until a
                // photo replaces it.
                for(int i=0; i < photoViews.length; i++)
                {
                    PhotoCell cell = new PhotoCell();
                    cell.caption = cards.get(i);
                    cell.bitmap = BitmapFactory.decodeResource(getResources(), Drawable2.photo_bingo_placeholder);
                    cells[i] = cell;
                    captions[i] = cell.caption;
                    bindCell(cell, i);
                }

                // Captions go to BINGO_02..10, and each photo path in BINGO_11..19 is cleared. A
                // later restore therefore finds every caption but no photos.
                prefs.setString("BINGO_02", cards.get(0));
                prefs.setString("BINGO_11", null);
                prefs.setString("BINGO_03", cards.get(1));
                prefs.setString("BINGO_12", null);
                prefs.setString("BINGO_04", cards.get(2));
                prefs.setString("BINGO_13", null);
                prefs.setString("BINGO_05", cards.get(3));
                prefs.setString("BINGO_14", null);
                prefs.setString("BINGO_06", cards.get(4));
                prefs.setString("BINGO_15", null);
                prefs.setString("BINGO_07", cards.get(5));
                prefs.setString("BINGO_16", null);
                prefs.setString("BINGO_08", cards.get(6));
                prefs.setString("BINGO_17", null);
                prefs.setString("BINGO_09", cards.get(7));
                prefs.setString("BINGO_18", null);
                prefs.setString("BINGO_10", cards.get(8));
                prefs.setString("BINGO_19", null);

                // The flag is written last, so if anything above throws, it stays clear and the
                // next view creation builds the card again.
                prefs.setFlag("BINGO_01", true);

            }
            catch(NullPointerException npe)
            {
                // Only a NullPointerException is handled here. In that case the flag stays clear
                // and the squares keep whatever was bound before the failure.
                npe.printStackTrace();
            }

        }
        else
        {
            restorePhotos();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        //  Click listeners for the photo cells.
        for(FrameLayout row : photoViews)
        {
            // The fragment itself is the listener for every square, and onClick tells them apart
            // by view id.
            row.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy()
    {
        // Bitmaps are released when the fragment is destroyed. The isRecycled check keeps a cell
        // that is already recycled from being recycled twice.
        for(PhotoCell cell : cells)
        {
            if(cell.bitmap != null && !cell.bitmap.isRecycled())
            {
                cell.bitmap.recycle();
                cell.bitmap = null;
            }
        }

        System.gc();

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item is reported as handled without doing anything.
        return true;
    }

    @Override
    public void onClick(final View v)
    {
        // The same handler serves both the nine squares and the complete button, told apart by id.
        final int id = v.getId();

        // Built on every click but only launched by the dialog's confirm button. The extras ask
        // the camera activity to return a result and to save the photo.
        final Intent starter = new Intent(getActivity(), CameraActivity.class);
        starter.putExtra("start_for_result", true);
        starter.putExtra("AutoSave", true);

        final int cameraId;
        final int photoId;
        ExtraPreferences prefs = PreferencesManager.getExtraPreferences();

        String path = null;

        // Maps the clicked view to a request code 1 to 9, a cell index 0 to 8, and that square's
        // stored photo path. For example, photo_pos3 gives request code 3, index 2 and key
        // BINGO_13. Any other id, such as the complete button, gets -1 and skips the dialog.
        if (id == Id.photo_pos1)
        {
            cameraId = 1;
            photoId = 0;
            path = prefs.getString4("BINGO_11", null);
        }
        else if (id == Id.photo_pos2)
        {
            cameraId = 2;
            photoId = 1;
            path = prefs.getString4("BINGO_12", null);
        }
        else if (id == Id.photo_pos3)
        {
            cameraId = 3;
            photoId = 2;
            path = prefs.getString4("BINGO_13", null);
        }
        else if (id == Id.photo_pos4)
        {
            cameraId = 4;
            photoId = 3;
            path = prefs.getString4("BINGO_14", null);
        }
        else if (id == Id.photo_pos5)
        {
            cameraId = 5;
            photoId = 4;
            path = prefs.getString4("BINGO_15", null);
        }
        else if (id == Id.photo_pos6)
        {
            cameraId = 6;
            photoId = 5;
            path = prefs.getString4("BINGO_16", null);
        }
        else if (id == Id.photo_pos7)
        {
            cameraId = 7;
            photoId = 6;
            path = prefs.getString4("BINGO_17", null);
        }
        else if (id == Id.photo_pos8)
        {
            cameraId = 8;
            photoId = 7;
            path = prefs.getString4("BINGO_18", null);
        }
        else if (id == Id.photo_pos9)
        {
            cameraId = 9;
            photoId = 8;
            path = prefs.getString4("BINGO_19", null);
        }
        else
        {
            cameraId = -1;
            photoId = -1;
        }

        if(photoId != -1 && cameraId != -1)
        {
            View inner = LayoutInflater.from(getActivity()).inflate(Layout.photo_bingo_take_photo_dialog, null);
            ((TextView) inner.findViewById(Id.photo_bingo_prompt)).setText(captions[photoId]);

            // The decline button only closes the dialog. The cell and its stored path are left as
            // they were.
            inner.findViewById(Id.photo_bingo_retake_btn_no).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissDialog();
                }
            });
            inner.findViewById(Id.photo_bingo_retake_btn_yes).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissDialog();
                    // The request code is cameraId, which onActivityResult maps back to the same
                    // square and preference key.
                    startActivityForResult(starter, cameraId);
                }
            });

            // A stored path means the square already has a photo. The dialog then offers retake or
            // keep and shows the current photo; otherwise it offers take or cancel and shows the
            // caption.
            if (path != null)
            {
                ((Button) inner.findViewById(Id.photo_bingo_retake_btn_yes)).setText(AppResources.StringIds.photo_bingo_retake_btn_retake);

                inner.findViewById(Id.photo_bingo_retake_photo_holder).setVisibility(View.VISIBLE);
                ((Button) inner.findViewById(Id.photo_bingo_retake_btn_no)).setText(AppResources.StringIds.photo_bingo_retake_btn_keep);
                // The preview uses the cell's current bitmap through getDrawable2, which falls
                // back to the placeholder if building the drawable throws.
                inner.findViewById(Id.photo_bingo_retake_photo).setBackground(cells[photoId].getDrawable2());
            }
            else
            {
                ((Button) inner.findViewById(Id.photo_bingo_retake_btn_yes)).setText(AppResources.StringIds.photo_bingo_retake_btn_take);
                ((Button) inner.findViewById(Id.photo_bingo_retake_btn_no)).setText(AppResources.StringIds.photo_bingo_retake_btn_cancel);
                ((TextView) inner.findViewById(Id.photo_bingo_prompt)).setText(cells[photoId].caption);
                inner.findViewById(Id.photo_bingo_retake_photo_holder).setVisibility(View.GONE);
            }

            showDialog(inner);
        }

        if (id == Id.complete_btn)
        {
            // While a save is in progress, further presses are ignored.
            if(!saving)
            {
                if(PermissionUtils.hasStoragePermission(getActivity()))
                {
                    saveCard();
                }
                else
                {
                    // Request code 134 is matched in onRequestPermissionsResult, which starts the
                    // save once the permission is granted.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 134);
                }
            }
        }
    }

    /**
     * Safe to call with no dialog open. Clearing the field makes a second call do nothing.
     */
    protected final void dismissDialog()
    {
        if(dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Replaces any open dialog. The new dialog cannot be cancelled, so only the buttons in its own
     * layout close it.
     */
    protected final void showDialog(View inner)
    {
        dismissDialog();

        dialog = new Dialog(getActivity(), Style.Theme_Dialog_Backgroundless);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(inner);
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Draws the card off the UI thread in doInBackground. The result Uri, or null on any failure,
     * decides in onPostExecute between the saved dialog and an error alert.
     */
    private void saveCard()
    {
        ApplicationUtils.executeTask(new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object[] params)
            {
                Uri url = null;

                try
                {
                    int size;

                    // Pre-Honeycomb devices get a 480px card and the half-size background; all
                    // others get 960px. The size also selects SMALL_CELL_BOUNDS or
                    // LARGE_CELL_BOUNDS below.
                    if (ApplicationUtils.isPreHoneycomb())
                    {
                        size = 480;
                    } else
                    {
                        size = 960;
                    }

                    Bitmap output = Bitmap.createBitmap(size, size, ApplicationUtils.getBitmapConfig());
                    Canvas canvas = new Canvas(output);

                    Bitmap placeholderBg = ApplicationUtils.decodeBitmap(
                            getResources().getAssets().open(ApplicationUtils.isPreHoneycomb() ?
                                    "photo_card_placeholders_half.jpg" :
                                    "photo_card_placeholders.jpg"));

                    // The background asset is stretched over the whole canvas, so squares without
                    // a photo show its placeholder art.
                    canvas.drawBitmap(placeholderBg, null, new Rect(0, 0, size, size), null);

                    for (int i = 0; i < cells.length; i++)
                    {
                        // Only cells with a path, meaning a photo was taken, are drawn. Their
                        // bitmap must still exist and not be recycled, so squares without a photo
                        // keep the background showing.
                        if (cells[i] != null && cells[i].path != null && cells[i].bitmap != null && !cells[i].bitmap.isRecycled())
                        {
                            // Each photo is scaled into its square. For example, at 960px, index 0
                            // fills 24,25 to 318,319.
                            canvas.drawBitmap(cells[i].bitmap, null, size == 480 ? SMALL_CELL_BOUNDS[i] : LARGE_CELL_BOUNDS[i], null);
                        }
                    }

                    AnalyticsManagerVersion4.trackEvent( getActivity(),
                            getString(AppResources.StringIds.analytics_category_bingo),
                            getString(AppResources.StringIds.analytics_action_save) );

                    // The saved location comes back as a string and is parsed into the Uri later
                    // passed to the share intents. If anything above throws, url stays null.
                    url = Uri.parse(ApplicationUtils.saveBitmapToStore(getActivity(), output));

                    output.recycle();
                }
                catch(OutOfMemoryError e)
                {
                    // Both failure kinds are only logged. The null return sends onPostExecute to
                    // the error alert.
                    Log.e("PhotoBingoActivity", "Error in Bingo!", e);
                }
                catch(Exception e)
                {
                    Log.e("PhotoBingoActivity", "Error in Bingo!", e);
                }

                return url;
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

                // Set before the background work starts, so the complete button is already blocked
                // when doInBackground runs.
                saving = true;

                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            protected void onPostExecute(Object url)
            {
                final Uri fUrl = (Uri)url;
                super.onPostExecute(fUrl);

                if(fUrl != null)
                {
                    final View inner = LayoutInflater.from(getActivity()).inflate(Layout.photo_bingo_card_saved_dialog, null);
                    ((TextView)inner.findViewById(Id.photo_bingo_saved_msg)).setText(getString(AppResources.StringIds.photo_bingo_saved_share_msg, getString(AppResources.StringIds.SP_INSTAGRAM_NAME)));

                    inner.findViewById(Id.photo_bingo_saved_btn_no).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dismissDialog();
                            // Finishes without clearing the build flag, so the same card and its
                            // photos are restored the next time the view is created.
                            listener.onComplete();
                        }
                    });

                    //  Reset the card and finish.
                    inner.findViewById(Id.photo_bingo_saved_btn_yes).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Clearing the flag makes the next onViewCreated draw a fresh
                                    // card and overwrite the stored captions and paths.
                                    PreferencesManager.getExtraPreferences().setFlag("BINGO_01", false);
                                    listener.onComplete();
                                }
                            });
                        }
                    });

                    //  Try Twitter.
                    try
                    {
                        // If the share button's id field is absent at runtime, a NoSuchFieldError
                        // skips only this wiring, and the dialog is still shown.
                        inner.findViewById(Id.photo_bingo_saved_btn_share).setOnClickListener( new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                shareToTwitter(fUrl);
                            }
                        } );
                    }
                    catch(NoSuchFieldError e)
                    {
                        e.printStackTrace();
                    }

                    //  Try Instagram.
                    try
                    {
                        // The Instagram button is wired the same way. Its label is built from a
                        // format string and the service name, and a missing id field skips only
                        // this block.
                        Button instagram = (Button)inner.findViewById(Id.photo_bingo_saved_btn_instagram);
                        instagram.setText(getString(AppResources.StringIds.photo_bingo_saved_share_btn, getString(AppResources.StringIds.SP_INSTAGRAM_NAME)));
                        instagram.setOnClickListener( new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                shareToInstagram(fUrl);
                            }
                        } );
                    }
                    catch(NoSuchFieldError e)
                    {
                        e.printStackTrace();
                    }

                    showDialog(inner);
                }
                else
                {
                    // On failure, no saved dialog is shown. The user can press the complete button
                    // again once saving is reset below.
                    System.gc();

                    new AlertDialog.Builder(getActivity())
                            .setTitle("Save Error")
                            .setMessage("Sorry, the application encountered an error.\nPlease Try Again.")
                            .setNeutralButton("OK", null)
                            .create().show();
                }

                // Reset on both branches, so the complete button works again whatever the outcome.
                saving = false;
                getActivity().supportInvalidateOptionsMenu();
            }
        }, new Object[0]);
    }

    /**
     * Tracks the share, closes the saved dialog, and then either sends the card to the Twitter
     * package only, as set by a resource boolean, or to any app that accepts a JPEG through a
     * chooser.
     */
    protected final void shareToTwitter(Uri fUrl)
    {
        AnalyticsManagerVersion4.trackEventWithLabel( getActivity(),
                getString(AppResources.StringIds.analytics_category_bingo),
                getString(AppResources.StringIds.analytics_action_share),
                getString(AppResources.StringIds.analytics_label_social) );

        dismissDialog();

        if ( PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_PHOTOBINGO_TWITTER_SHARE_ONLY) )
        {
            // Check if Twitter is installed, start the twitter intent
            if(isPackageInstalled("com.twitter.android"))
            {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, getString(AppResources.StringIds.photo_bingo_share_msg));
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, fUrl);
                share.setPackage("com.twitter.android");
                startActivity(Intent.createChooser(share, getString(AppResources.StringIds.photo_bingo_share_card)));
            }
            else
            {
                // Direct to the marketplace for twitter
                try {
                    // The market scheme is tried first. If no activity handles it, the web store
                    // address is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.twitter.android")));
                }
            }
        }
        else
        {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, getString(AppResources.StringIds.photo_bingo_share_msg));
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, fUrl);
            startActivity(Intent.createChooser(share, getString(AppResources.StringIds.photo_bingo_share_card)));
        }
    }

    /**
     * Unlike shareToTwitter, the event is tracked and the dialog closed only when the app is
     * installed. Otherwise the store page opens and the saved dialog stays behind it.
     */
    protected final void shareToInstagram(Uri fUrl)
    {
        // The saved card's location is already a content URI of the app's FileProvider
        // (ApplicationUtils.saveBitmapToStore), sent unchanged as on the Twitter path.

        // Check for Instagram installed.
        if(isPackageInstalled("com.instagram.android"))
        {
            AnalyticsManagerVersion4.trackEventWithLabel( getActivity(),
                    getString(AppResources.StringIds.analytics_category_bingo),
                    getString(AppResources.StringIds.analytics_action_share),
                    getString(AppResources.StringIds.analytics_label_instagram) );

            dismissDialog();

            //Show Intent.
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, getString(AppResources.StringIds.photo_bingo_share_msg));
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, fUrl);
            share.setPackage("com.instagram.android");
            startActivity(Intent.createChooser(share, getString(AppResources.StringIds.photo_bingo_share_card)));

        }
        else
        {
            // Direct to the marketplace for instagram
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android")));
            }

        }
    }

    /**
     * The platform throws NameNotFoundException for an unknown package name, and that exception is
     * the only signal used for false.
     */
    private boolean isPackageInstalled(String packagename)
    {
        PackageManager pm = getActivity().getPackageManager();
        try
        {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * BitmapFactory returns null when the file cannot be decoded, and that null is passed on to
     * the caller.
     */
    protected static Bitmap decodeBitmap(String path) throws IOException
    {
        Bitmap bitmap = BitmapFactory.decodeFile(path, ApplicationUtils.getBitmapOptions());

        return bitmap;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Only successful results that carry a data Uri are handled. The Uri's path component is
        // used as a file path.
        if(data != null && data.getData() != null && resultCode == Activity.RESULT_OK)
        {
            Runnable setCell = new Runnable()
            {
                @Override
                public void run()
                {
                    String path = data.getData().getPath();

                    final ExtraPreferences prefs = PreferencesManager.getExtraPreferences();

                    // Each request code stores the path under its key and reloads the matching
                    // square. For example, code 5 writes BINGO_15 and loads index 4. Codes outside
                    // 1 to 9 do nothing.
                    if (requestCode == 1)
                    {
                        prefs.setString("BINGO_11", path);
                        loadPhoto(path, 0);
                    } else if (requestCode == 2)
                    {
                        prefs.setString("BINGO_12", path);
                        loadPhoto(path, 1);
                    } else if (requestCode == 3)
                    {
                        prefs.setString("BINGO_13", path);
                        loadPhoto(path, 2);
                    } else if (requestCode == 4)
                    {
                        prefs.setString("BINGO_14", path);
                        loadPhoto(path, 3);
                    } else if (requestCode == 5)
                    {
                        prefs.setString("BINGO_15", path);
                        loadPhoto(path, 4);
                    } else if (requestCode == 6)
                    {
                        prefs.setString("BINGO_16", path);
                        loadPhoto(path, 5);
                    } else if (requestCode == 7)
                    {
                        prefs.setString("BINGO_17", path);
                        loadPhoto(path, 6);
                    } else if (requestCode == 8)
                    {
                        prefs.setString("BINGO_18", path);
                        loadPhoto(path, 7);
                    } else if (requestCode == 9)
                    {
                        prefs.setString("BINGO_19", path);
                        loadPhoto(path, 8);
                    }
                }
            };
            Thread thread = new Thread(setCell);
            // Runs on a new thread. loadPhoto posts its view work back to the UI thread through
            // runOnUiThread.
            thread.start();
        }
    }

    /**
     * Does nothing when the file does not exist, so the path stays stored but the square keeps its
     * old image.
     */
    protected final void loadPhoto(final String path, final int index)
    {
        File file = new File(path);

        if(file.exists())
        {
            try
            {

                // The label uses captions[index], the original card text, because the cell's own
                // caption is cleared just below.
                AnalyticsManagerVersion4.trackEventWithLabel( getActivity(),
                        getString(AppResources.StringIds.analytics_category_bingo),
                        getString(AppResources.StringIds.analytics_action_picture),
                        captions[index] );

                getActivity().runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final PhotoCell cell = cells[index];
                        // A photographed square shows no text. The caption stays available in
                        // captions for prompts and analytics.
                        cell.caption = "";

                        try
                        {
                            cell.path = path;
                            // The path is set before decoding. If decoding throws, the cell keeps
                            // its previous bitmap but still counts as photographed in saveCard.
                            cell.bitmap = decodeBitmap(path);

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        bindCell(cell, index);
                    }
                } );
            }
            catch(Exception e)
            {
                Log.e(LOG_TAG, "Adding photo to photo hunt failed", e);
            }
        }
    }

    /**
     * Sets the caption at once, but sizes the square and sets its image only after the holder has
     * been laid out and has a width.
     */
    private void bindCell(final PhotoCell cell, final int index)
    {
        final FrameLayout photoView = photoViews[index];
        final TextView title = (TextView) photoView.findViewWithTag("title");
        final ImageView photo = (ImageView) photoView.findViewWithTag("photo");

        title.setText(cell.caption);

        ViewTreeObserver observer = photoHolder.getViewTreeObserver();
        observer.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                ViewTreeObserver observer = photoHolder.getViewTreeObserver();
                int width = photoHolder.getWidth();

                // A width of 0 means the holder is not measured yet, so the listener stays
                // registered for the next layout pass. Once it runs, it removes itself, so it runs
                // only once per bind.
                if ( width != 0 )
                {
                    observer.removeOnGlobalLayoutListener(this);

                    ViewGroup.LayoutParams params = photoView.getLayoutParams();
                    // Each square becomes a third of the holder width in both directions. For
                    // example, a 1080px holder gives 360px squares.
                    params.width = width / 3;
                    params.height = width / 3;
                    photoView.setLayoutParams(params);

                    photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photo.setAdjustViewBounds(true);

                    try
                    {
                        // The bitmap is set as the background of the photo view. Any exception
                        // here is printed, and the square keeps its previous background.
                        Drawable d = new BitmapDrawable(getResources(), cell.bitmap);
                        photo.setBackground(d);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        } );
    }

    /**
     * Rebuilds the captions and cells from preferences, using "" as the default when a key has no
     * value. Each square is then bound as in a new card.
     */
    private void restorePhotos()
    {
        final ExtraPreferences prefs = PreferencesManager.getExtraPreferences();

        captions = new String[] {
                prefs.getString4("BINGO_02", ""),
                prefs.getString4("BINGO_03", ""),
                prefs.getString4("BINGO_04", ""),
                prefs.getString4("BINGO_05", ""),
                prefs.getString4("BINGO_06", ""),
                prefs.getString4("BINGO_07", ""),
                prefs.getString4("BINGO_08", ""),
                prefs.getString4("BINGO_09", ""),
                prefs.getString4("BINGO_10", "")
        };

        String[] paths = new String[] {
                prefs.getString4("BINGO_11", ""),
                prefs.getString4("BINGO_12", ""),
                prefs.getString4("BINGO_13", ""),
                prefs.getString4("BINGO_14", ""),
                prefs.getString4("BINGO_15", ""),
                prefs.getString4("BINGO_16", ""),
                prefs.getString4("BINGO_17", ""),
                prefs.getString4("BINGO_18", ""),
                prefs.getString4("BINGO_19", "")
        };

        for(int i=0; i < photoViews.length;i++)
        {
            String path = paths[i];
            PhotoCell cell = new PhotoCell();

            try
            {
                // A stored path that names an existing file gives a photographed cell with no
                // caption. Otherwise the cell gets the placeholder and its saved caption.
                if(new File(path).exists())
                {
                    cell.bitmap = BitmapFactory.decodeFile(paths[i], ApplicationUtils.getBitmapOptions());
                    cell.path = path;
                    cell.caption = "";
                }
                else
                {
                    cell.bitmap = BitmapFactory.decodeResource(getResources(), Drawable2.photo_bingo_placeholder);
                    cell.caption = captions[i];
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            cells[i] = cell;

            bindCell(cell, i);
        }

    }

    /**
     * A path set on a cell marks its photo as taken. saveCard draws a cell only when its path is
     * set and its bitmap is usable.
     */
    static final class PhotoCell
    {
        Bitmap bitmap;
        String path;
        String caption;

        /**
         * Uses the application context's resources. If building the drawable throws, it falls back
         * to the placeholder drawable.
         */
        public final Drawable getDrawable2()
        {
            Drawable d;

            try
            {
                d = new BitmapDrawable(AppContext.context.getResources(), bitmap);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                d = AppContext.context.getResources().getDrawable(AppResources.Drawable2.photo_bingo_placeholder);
            }

            return d;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request 134 is handled here, and every other code is passed to the superclass.
        switch (requestCode)
        {
            case 134:
            {
                // An empty result array or a denial shows a toast, and the card is not saved.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    saveCard();
                }
                else
                {
                    Toast.makeText(getActivity(), getString(AppResources.StringIds.permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
