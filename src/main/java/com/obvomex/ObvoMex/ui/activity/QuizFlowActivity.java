/*
 * Runs a multi-question quiz screen launched with a news feed item passed as JSON in the intent
 * extras. onCreate parses the item, then a background thread fetches the quiz details and opens
 * the first question fragment; each Next click moves on until the completed fragment is shown. The
 * hosted fragments call back into the public methods here to add points, mark an answer as
 * selected, save results, share a score image or leave. pageNo, points, rightAnswersNo and
 * isAnswerOptionSelected are shared between those callbacks and the back-button rule.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.QuizDetailQuestion;
import com.obvomex.ObvoMex.api.model.response.QuizDetailResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.QuizFlowCompletedFragment;
import com.obvomex.ObvoMex.ui.fragment.QuizFlowFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

public class QuizFlowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present and hold a NewsFeedItem serialized as JSON; the result of
        // getExtras() is used directly.
        String newsFeedItemJson = getIntent().getExtras().getString("extra_quiz_feed_item");
        newsFeedItem = ConversionHelper.objectFromJson(newsFeedItemJson, NewsFeedItem.class);
        // id is the content id as a string and is used for the detail request; quiz_card_id is the
        // feed item's own id and is used later when unlocking content.
        id = "" + newsFeedItem.getContent().getId();
        ImageUrl = newsFeedItem.getAftyDiscussionImageUrl();
        quiz_card_id = newsFeedItem.getId();
        isadfollowup = newsFeedItem.getContent().isAllow_ad_followup();

        // The loader is shown before the thread starts and hidden in the finally block, so it is
        // hidden whether the fetch succeeds, fails or throws.
        findViewById(R.id.loaderview).setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    // The early return still runs the finally block, so the loader is hidden.
                    if (accessToken == null) {
                        showWarningDialog("unable to retrieve access token");
                        return;
                    }

                    // The network call runs off the main thread, and the response is cast to
                    // QuizDetailResponse only after isSuccess passes.
                    Response response = RestContext.getquizDetail(accessToken.getAccessToken(), id);
                    if (!response.isSuccess()) {
                        showResponseError(response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.loaderview).setVisibility(View.GONE);
                            }
                        });
                        return;
                    }
                    quizResponse = (QuizDetailResponse) response;
                    onQuizDetailResponse(quizResponse);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.loaderview).setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public void onBackPressed() {
        // On the first page, back is allowed only while no answer option is selected. On later
        // pages it is allowed only once pageNo equals the question count, which happens after Next
        // on the last question or through onDoneButtonClicked. Example: with 5 questions, Next on
        // question 5 makes pageNo 5, and back then works.
        if (pageNo == 0) {
            if (isAnswerOptionSelected) {
                Toast.makeText(this, "Please complete the quiz!", Toast.LENGTH_LONG).show();
            } else {
                super.onBackPressed();
            }
        } else {
            if (pageNo == quizResponse.getQuestions().size()) {
                super.onBackPressed();
            } else {
                Toast.makeText(this, "Please complete the quiz!", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Gives each question its 1-based position and the total, which QuizFlowFragment receives
     * inside the JSON argument. An empty list opens no fragment.
     */
    private void onQuizDetailResponse(QuizDetailResponse quizResponse) {
        List<QuizDetailQuestion> questionList = quizResponse.getQuestions();
        if (questionList.size() > 0) {
            for(int i=0;i<questionList.size();i++) {
                QuizDetailQuestion question1 = questionList.get(i);
                question1.setSeq_no(i+1);
                question1.setTotal_no(questionList.size());

            }
            // Only the first question is opened here; onNextButtonClicked opens the rest.
            QuizDetailQuestion question = quizResponse.getQuestions().get(0);
            Bundle args = new Bundle();
            args.putString("quiz_detail_option", ConversionHelper.objectToJson(question));
            getSegueBuilderTo(QuizFlowFragment.class).withArgs(args).segueTo();
        }
    }

    /**
     * quistionseq is the 1-based seq_no of the question just answered, which is also the 0-based
     * index of the next one. Example: with 3 questions, seq 1 opens index 1 (the second question),
     * and seq 3 equals the size and opens the completed screen.
     */
    public void onNextButtonClicked(int quistionseq) {
        pageNo++;
        if (quistionseq == quizResponse.getQuestions().size()) {
            Bundle args = new Bundle();
            getSegueBuilderTo(QuizFlowCompletedFragment.class).withArgs(args).segueTo();
        } else {
            QuizDetailQuestion question = quizResponse.getQuestions().get(quistionseq);
            Bundle args = new Bundle();
            args.putString("quiz_detail_option", ConversionHelper.objectToJson(question));
            getSegueBuilderTo(QuizFlowFragment.class).withArgs(args).segueTo();
        }
    }

    private String quiz_card_id;
    private NewsFeedItem newsFeedItem;
    private QuizDetailResponse quizResponse;
    private String id;
    private String ImageUrl;

    /**
     * Filled by refreshPoints and read through getPoints and savePointsOnserver.
     */
    private int points = 0;
    private int rightAnswersNo = 0;
    private boolean isadfollowup;


    /**
     * Every call adds one to rightAnswersNo whatever the value of point, and point is added to the
     * total as given.
     */
    public void refreshPoints(int point) {
        points += point;
        rightAnswersNo++;
    }

    public int getRightAnswersNo() {
        return rightAnswersNo;
    }

    public int getPoints() {
        return points;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    /**
     * Needs the detail response to be loaded, because quizResponse stays null until the fetch
     * succeeds.
     */
    public int getTotalQuestions() {
        return quizResponse.getQuestions().size();
    }

    public boolean isadfollowup() {
        return isadfollowup;
    }

    /**
     * Set by the question fragment; onBackPressed checks it only while pageNo is 0.
     */
    private boolean isAnswerOptionSelected = false;

    public void setIsAnswerOptionSelected(boolean isAnswerOptionSelected) {
        this.isAnswerOptionSelected = isAnswerOptionSelected;
    }

    /**
     * true closes the activity. false jumps straight to the completed screen and sets pageNo to
     * the question count, so back presses are allowed from then on.
     */
    public void onDoneButtonClicked(boolean lastpage) {
        if (lastpage) {
            finish();
        } else {
            Log.e("clicked", "before buttton clicked");
            pageNo = quizResponse.getQuestions().size();
            Bundle args = new Bundle();
            getSegueBuilderTo(QuizFlowCompletedFragment.class).withArgs(args).segueTo();
            Log.e("clicked", "after buttton clicked");

        }
    }

    /**
     * Clears the task and starts FeedActivity on the quiz tab, so this activity is not kept behind
     * it.
     */
    public void onErnMorePointsButtonClicked() {
        Intent intent = new Intent(this, FeedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("TAB_NAME", "quiz");
        startActivity(intent);
    }

    /**
     * Marks the feed item as unlocked on the session user and on the server, then credits the
     * points. A failed coin call is reported through the listener, and exceptions are printed. The
     * loader is hidden in finally whatever happens.
     */
    public void savePointsOnserver() {
        Log.e("save", "in save function");
        findViewById(R.id.loaderview).setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.addUnlockedContent(String.valueOf(quiz_card_id));
                    RestContext.addUserUnlockedContentAsync(String.valueOf(quiz_card_id), null);
                    // Zero points still makes the coin call; only a negative total skips it.
                    if (points >= 0) {
                        CoinManager.incrementUserBalanceAsync(points, false, new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response result) {
                                if (!result.isSuccess()) {
                                    showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Log.e("save", "after save function");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.loaderview).setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Writes the image in the background, then builds an ACTION_SEND intent with a text summary,
     * and attaches the file as a stream when the write succeeded.
     */
    public void onShareButtonClicked(Bitmap image) {
        AsyncTask<Void, String, String> imageShareTask = new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {

                // Writes the bitmap to external storage so it can be attached to the share intent
                String filepath = null;
                try {
                    String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsoluteFile().toString();
                    // The file name is fixed in the external storage root, so each share
                    // overwrites the previous image.
                    File file = new File(extStorageDirectory, "downloadedFile.png");
                    String fileName = "downloadedFile.png";
                    Log.i("Local filename:", "" + fileName);
                    file.createNewFile();
                    FileOutputStream fileOut = null;
                    try {
                        fileOut = new FileOutputStream(file.getAbsoluteFile());
                        // PNG is lossless, so the quality value of 100 has no effect.
                        image.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                        filepath = file.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileOut != null) {
                            try {
                                fileOut.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // filepath stays null on failure, and onPostExecute then shares the text
                    // without a stream.
                    filepath = null;
                    e.printStackTrace();
                }

                Log.i("filepath:", " " + filepath);
                return filepath;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.dialog_msg_wait);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                dismissProgressDialog();
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The default link is the app's store page; a non-blank custom_url on the content
                // replaces it.
                String app_url = "https://play.google.com/store/apps/details?id=" + getPackageName()+"&hl=en";
                if (!StringUtils.isBlank(newsFeedItem.getContent().getCustom_url())) {
                    app_url =newsFeedItem.getContent().getCustom_url();
                }
                String shareBody = "I got " + rightAnswersNo + " questions correct out of " + getTotalQuestions() + " questions in " + newsFeedItem.getContent().getTitle() + ". Can you do better " + app_url;



                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                share.putExtra(Intent.EXTRA_TITLE, newsFeedItem.getContent().getTitle());
                if (s != null)
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + s));
                share.setType("image/*");
                startActivity(share);
            }
        };
        imageShareTask.execute();
    }


    /**
     * Counts pages passed, so 0 means the first question is showing. It reaches the question count
     * once the completed screen is reached.
     */
    private int pageNo = 0;


}
