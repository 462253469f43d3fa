/*
 * Shows a video-on-demand catalogue as three linked panes: a category list, a movie list and a
 * preview panel. onCreate wires the views and listeners, then makeCategoriesList fetches the
 * categories and loads the first category's movies. Selecting a category waits on a timer before
 * calling makeMoviesList, and selecting a movie calls makeShortPreview to fill the panel. Clicking
 * a movie serializes it to JSON and starts videoPlayerClass. The network callbacks and listeners
 * share categoryArray, movieArray and the two selected indexes, so an index is only meaningful
 * against the array loaded most recently.
 */
package pw.bribenix.xc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pw.bribenix.xc.helpers.AsyncResponse;
import pw.bribenix.xc.helpers.HttpGetRequest;
import pw.bribenix.xc.helpers.XCApi;
import pw.bribenix.xc.helpers.XCCategorie;
import pw.bribenix.xc.helpers.XCVodInfoMain;
import pw.bribenix.xc.helpers.XCVodStream;

public class VideoActivity extends ActivityTemplate {
    /**
     * Activity that makeInfoIntent starts; it is null unless a subclass assigns it before calling
     * onCreate.
     */
    Class videoPlayerClass;
    ImageButton powerBtn;
    /**
     * Last selected positions, restored whenever their list regains focus.
     */
    int selectedCategoryInList = 0;
    int selectedMovieInList = 0;
    Class TVActivityClass;


    XCApi tvapi;

    ListView videoGenreList;
    ListView videoMoviesList;
    ImageView videoSmallPoster;
    TextView videoShortDesc;
    RelativeLayout videoInfoFrame;
    TextView videoName;
    TextView videoStars;
    TextView videoDirector;
    TextView videoYear;
    ProgressBar vodProgressBar;
    VideoGenresAdapter categoriesadapter;
    VideoMoviesAdapter moviesadapter;


    ArrayList<XCCategorie> categoryArray;
    ArrayList<XCVodStream> movieArray;
    /**
     * Pending delayed movie load; only the timer from the latest category selection is kept.
     */
    Timer vclub_timer;
    /**
     * Delay in milliseconds before a category selection triggers a movie load.
     */
    long timer_delay = 300;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVars.setPref(mContext,"PLAYER", 2);
        // Builds the request URLs for all three fetches and parses their responses.
        tvapi = new XCApi(mContext);

        powerBtn = findViewById(R.id.videoPowerBtn);
        videoGenreList = findViewById(R.id.seriesGenreList);
        videoMoviesList = findViewById(R.id.seriesMoviesList);
        videoSmallPoster = findViewById(R.id.videoSmallPoster);
        videoShortDesc = findViewById(R.id.videoShortDesc);
        videoInfoFrame = findViewById(R.id.videoInfoFrame);
        videoShortDesc.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the movie last selected in the movies list, so selectedMovieInList must
                // index the current movieArray.
                makeInfoIntent(movieArray.get(selectedMovieInList));
            }
        });
        videoName = findViewById(R.id.videoName);
        videoStars = findViewById(R.id.videoStars);
        videoDirector = findViewById(R.id.videoDirector);
        videoYear = findViewById(R.id.videoYear);
        vodProgressBar = findViewById(R.id.vodProgressBar);

        powerBtn.setOnFocusChangeListener(onFocusChangeListener());
        powerBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        categoriesadapter = new VideoGenresAdapter(mContext, R.layout.video_categories_item);
        moviesadapter = new VideoMoviesAdapter(mContext, R.layout.video_movie_item);

        videoGenreList.setAdapter(categoriesadapter);
        videoMoviesList.setAdapter(moviesadapter);

        videoGenreList.setOnItemSelectedListener(categoryItemSelectedListener());
        videoGenreList.setOnItemClickListener(categoryItemClickListener());
        videoMoviesList.setOnItemSelectedListener(videoMovieItemSelectListener());
        videoMoviesList.setOnItemClickListener(videoMovieItemClickListener());

        // Swaps the selector drawable to show which list has focus. Re-selecting the stored index
        // makes focus land on the last chosen row.
        videoGenreList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    videoGenreList.setSelector(R.drawable.item_selected);
                    videoGenreList.setSelection(selectedCategoryInList);
                } else {
                   videoGenreList.setSelector(R.drawable.item_unselected);
                }
            }
        });

        videoMoviesList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    videoMoviesList.setSelector(R.drawable.item_selected);
                    videoMoviesList.setSelection(selectedMovieInList);
                } else {
                    videoMoviesList.setSelector(R.drawable.item_unselected);
                }
            }
        });

        // Starts the load chain: categories first, then the first category's movies, then its
        // preview.
        makeCategoriesList();
    }

    AdapterView.OnItemSelectedListener categoryItemSelectedListener(){
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored before scheduling because the delayed task reads this field, not i, when
                // it runs.
                selectedCategoryInList = i;
                // Debounce: load the movies only once the selection has settled
                if (vclub_timer != null) vclub_timer.cancel();
                // Cancelling the old timer drops its pending task. For example, moving through
                // three categories within 300 ms loads only the third.
                vclub_timer = new Timer();
                vclub_timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs on the timer's own thread, so it posts to a
                        // main-looper Handler before touching views or starting the request.
                        handler.sendMessage(handler.obtainMessage());
                    }
                    final Handler handler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // Throws if categoryArray is not loaded yet or the index is out of
                            // range.
                            makeMoviesList(categoryArray.get(selectedCategoryInList).getCategory_id());
                        }
                    };
                }, timer_delay);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        };
    }

    AdapterView.OnItemClickListener categoryItemClickListener(){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A click only records the position; loading movies is driven by selection events.
                selectedCategoryInList = i;
            }
        };
    }

    AdapterView.OnItemClickListener videoMovieItemClickListener(){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes movieArray directly, so the adapter and movieArray
                // must hold the same items in the same order.
                makeInfoIntent(movieArray.get(i));
            }
        };
    }

    AdapterView.OnItemSelectedListener videoMovieItemSelectListener(){
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedMovieInList = i;
                XCVodStream movie = movieArray.get(i);
                // The old preview is hidden at once, and the panel stays hidden until the new info
                // response arrives.
                hideShortPreview();
                if (movie != null)
                    makeShortPreview(movie.getStream_id());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        };
    }

    /**
     * Shows the progress bar and requests the info URL for the given stream id. On response, it
     * parses the result and fills the preview panel fields.
     */
    void makeShortPreview(int id){
        vodProgressBar.setVisibility(View.VISIBLE);
        new HttpGetRequest(new AsyncResponse() {
            @Override
            public void processFinish(Object response) {
                XCVodInfoMain shortPreview = tvapi.getVodInfo((String) response);
                // A movie the panel has no info for leaves the preview hidden.
                if (shortPreview == null || shortPreview.getInfo() == null || shortPreview.getMovie_data() == null) {
                    vodProgressBar.setVisibility(View.GONE);
                    return;
                }
                // Loads the poster from the movie_image value into videoSmallPoster.
                Utils.Companion.getLogo(mContext, shortPreview.getInfo().getMovie_image(), videoSmallPoster);
                videoShortDesc.setText(shortPreview.getInfo().getPlot());
                videoName.setText(shortPreview.getMovie_data().getName());
                videoStars.setText(shortPreview.getInfo().getCast());
                videoDirector.setText(shortPreview.getInfo().getDirector());
                videoYear.setText(shortPreview.getInfo().getReleasedate());
                videoInfoFrame.setVisibility(View.VISIBLE);
                vodProgressBar.setVisibility(View.GONE);
            }
        }).execute(tvapi.getInfoUrl(String.valueOf(id), XCApi.ContentTypes.VOD));
    }

    void hideShortPreview(){
        videoInfoFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches the category list. A null or empty result closes the activity, since there is
     * nothing to browse.
     */
    void makeCategoriesList(){
        vodProgressBar.setVisibility(View.VISIBLE);
        new HttpGetRequest(new AsyncResponse() {
            @Override
            public void processFinish(Object response) {
                categoryArray = tvapi.getCategoriesList((String) response);
                if (categoryArray == null || categoryArray.size() == 0){
                    finish();
                    return;
                }
                // Resets because a new movie list is about to replace the old one.
                selectedMovieInList = 0;
                // Loads the first category's movies directly rather than waiting for a selection
                // event.
                makeMoviesList(categoryArray.get(0).getCategory_id());

                categoriesadapter.clear();
                categoriesadapter.addAll(categoryArray);
                categoriesadapter.notifyDataSetChanged();

                // Gives the category list focus so its focus listener applies the selected
                // drawable.
                videoGenreList.requestFocus();
                videoGenreList.setSelection(0);
                vodProgressBar.setVisibility(View.GONE);
            }
        }).execute(tvapi.getCategoriesUrl(XCApi.ContentTypes.VOD));
    }

    /**
     * Fetches the movies of one category. It clears the adapter before checking the result, so a
     * failed or null response leaves the movie list empty.
     */
    void makeMoviesList(String cat_id){
        vodProgressBar.setVisibility(View.VISIBLE);
        new HttpGetRequest(new AsyncResponse() {
            @Override
            public void processFinish(Object response) {
                movieArray = tvapi.getVodList((String) response);
                moviesadapter.clear();
                moviesadapter.notifyDataSetChanged();
                hideShortPreview();
                // An empty list throws on get(0) and is caught. In every case finally hides the
                // progress bar.
                try {
                    if (movieArray == null) return;
                    moviesadapter.addAll(movieArray);
                    moviesadapter.notifyDataSetChanged();

                    // Selects the first row and previews the first movie without waiting for a
                    // selection event.
                    videoMoviesList.setSelection(0);
                    makeShortPreview(movieArray.get(0).getStream_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    vodProgressBar.setVisibility(View.GONE);
                }
            }
        }).execute(tvapi.getListsUrl(XCApi.ContentTypes.VOD, cat_id));
    }

    @Override
    protected void onDestroy() {
        // Stops a pending delayed load from running after the activity is gone.
        if (vclub_timer != null) vclub_timer.cancel();
        super.onDestroy();
    }

    /**
     * Serializes the item with Gson and passes it under the "object" extra, which the receiving
     * activity must parse back.
     */
    void makeInfoIntent(Object obj){
        String json = new GsonBuilder().create().toJson(obj);
        Intent intent = new Intent(mContext, videoPlayerClass);
        intent.putExtra("object", json);
        startActivity(intent);
    }

}
