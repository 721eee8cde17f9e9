/*
 * Builds a keyboard panel that shows lottery results in a pager. The constructor inflates its
 * layout, colours it from the keyboard theme, starts a feed download, and shows any results cached
 * in AppPreferences under KeyLottoContent. RetrieveFeedTask downloads an XML feed off the main
 * thread and turns each HTML table in the items' descriptions into a map. On success it caches the
 * list and rebinds the pager adapter; on failure it shows the no-internet layout. Period text
 * picked in the adapter is passed on to the KeyboardAppListener.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.veldaro.adapter.LottoAppPagerAdapter;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardThemeColor;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LottoApp extends KeyboardApp implements LottoAppPagerAdapter.LottoAppListener {

    private int progressStatus = 0;

    KeyboardThemeColor keyboardTheme;

    TextView txtTitle, theLastTwoDigits, theLastThreeDigits, theFrontThreeDigits,txtResult, txtTitleJackpot;
    TextView numberOfThreeDigits, numberOfFrontThreeDigits, numberOfTwoDigits, numberOfJackpot;
    TextView ref_data_lotto;
    ArrayList<String> title;
    ArrayList<String> description;
    ArrayList<String> pubDate;
    ArrayList<String> obj;
    Type lottoType;
    ViewPager pager;
    ImageView btnCalLotto;
    ProgressBar progressBar;
    LottoViewpagerIndicator viewPagerIndicator;
    private RecyclerView contactAppRecyclerView;
    private Button buttonReloadNetwork;
    private ConstraintLayout layoutNoInterNet;
    private KeyboardApp.KeyboardAppListener listener;
    Context context;

    /**
     * heightMyAppView becomes the fixed layout height, and the layout is inflated into this view;
     * only the no-internet layout and reload button are checked for null, so the other views must
     * exist in it.
     */
    public LottoApp(Context context, int heightMyAppView, KeyboardThemeColor keyboardTheme, KeyboardApp.KeyboardAppListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
        this.keyboardTheme = keyboardTheme;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightMyAppView);
        setLayoutParams(layoutParams);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_lotto_app, this, true);

        pager = (ViewPager) v.findViewById(R.id.pager);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        viewPagerIndicator = (LottoViewpagerIndicator) v.findViewById(R.id.view_pager_indicator);
        ref_data_lotto = v.findViewById(R.id.ref_data_lotto);

        layoutNoInterNet = v.findViewById(R.id.layoutNoInterNet);
        buttonReloadNetwork = v.findViewById(R.id.buttonReloadNetworkConnect);

        // Starts hidden; only onPostExecute of a failed fetch shows it.
        if(layoutNoInterNet != null) {
            layoutNoInterNet.setVisibility(View.GONE);
        }

        if(buttonReloadNetwork!=null)
        {
            buttonReloadNetwork.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressBar.setVisibility(View.VISIBLE);

                    // Starts the fetch after one second on the Timer's own thread; cancelling the
                    // timer inside the task lets that one-shot thread finish.
                    Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            retrieveFeedTask();
                            timer.cancel();
                        }
                    };
                    timer.schedule(timerTask, 1000);
                }
            });
        }

        ConstraintLayout layoutbackground = v.findViewById(R.id.layout_bar);
        int colorLayoutBackground;
        int colorTitle;

        // A theme with no default color uses the button colours, otherwise the default ones. The
        // first colour fills backgrounds and unselected indicator items; the second colours the
        // selected item, the reference text and the calculator button icon.
        if (keyboardTheme.getDefaultColor() == null)
        {
            colorLayoutBackground = keyboardTheme.getButtonBackgroundColorDrawable().getColor();
            colorTitle = keyboardTheme.getButtonTextColorDrawable().getColor();

        }else
        {
            colorLayoutBackground = keyboardTheme.getDefaultColorDrawable().getColor();
            colorTitle = keyboardTheme.getDefaultTextColorDrawable().getColor();
        }

        layoutbackground.setBackgroundColor(colorLayoutBackground);
        viewPagerIndicator.setItemColor(colorLayoutBackground);
        viewPagerIndicator.setItemSelectedColor(colorTitle);

        if(layoutNoInterNet!=null) {
            layoutNoInterNet.setBackgroundColor(colorLayoutBackground);
        }

        ref_data_lotto.setTextColor(colorTitle);

        setUpBackground(keyboardTheme, v);

        // A download starts every time the panel is built, before any cached content is shown.
        retrieveFeedTask();

        btnCalLotto = findViewById(R.id.btnCalLotto);
        btnCalLotto.getDrawable().setTint(colorTitle);
        // Shows the progress bar and starts another download; onPostExecute hides the bar on both
        // success and failure.
        btnCalLotto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                retrieveFeedTask();
            }
        });

        // The TypeToken carries the generic list-of-maps type so the cached value is read back as
        // that list, matching the type onPostExecute stores it with.
        lottoType = new TypeToken<ArrayList<HashMap>>(){}.getType();
        ArrayList<HashMap> lottoResponse = (ArrayList<HashMap>) AppPreferences.defaultPreferences().getObject("KeyLottoContent", lottoType);
        // Cached content is bound at once, so the pager has data while the download runs.
        if (lottoResponse != null) {
            LottoAppPagerAdapter pagerAdapter = new LottoAppPagerAdapter(context, lottoResponse, keyboardTheme);
            pagerAdapter.listener = LottoApp.this;
            pager.setAdapter(pagerAdapter);
            viewPagerIndicator.setupWithViewPager(pager);

            // check first day
            Calendar calendarDate1 = Calendar.getInstance();
            // Window one runs from the 28th of this month to the 5th of next month, both at the
            // current time of day; on the 30th it matches, while on the 2nd the 28th of the same
            // month still lies ahead, so it does not.
            calendarDate1.set(Calendar.DAY_OF_MONTH,28);
            int firstDay = calendarDate1.get(Calendar.DAY_OF_MONTH);

            // check last day of next month
            Calendar calendarDate2 = Calendar.getInstance();
            // The month is advanced before the day is set, so the end falls in the next month;
            // from December the year rolls over too.
            calendarDate2.add(Calendar.MONTH,1);
            calendarDate2.set(Calendar.DAY_OF_MONTH,5);
            int lastDay = calendarDate2.get(Calendar.DAY_OF_MONTH);


            // check current time
            Calendar fromDate = Calendar.getInstance();
            // Setting and then reading the hour gives fixed bounds of 16 and 19, so only hours 16,
            // 17 and 18 pass the check below.
            fromDate.set(Calendar.HOUR_OF_DAY, 16);
            int fromDateConvertToHour = fromDate.get(Calendar.HOUR_OF_DAY);

            Calendar currentTime = Calendar.getInstance();
            int currentTimeHour = currentTime.get(Calendar.HOUR_OF_DAY);

            Calendar toDate = Calendar.getInstance();
            toDate.set(Calendar.HOUR_OF_DAY, 19);
            int toDateConvertToHour = toDate.get(Calendar.HOUR_OF_DAY);

            // check current day
            Date firstDate = calendarDate1.getTime();
            Date lastDate = calendarDate2.getTime();
            Date currentDate = new Date();

            // check first day
            Calendar calendarDate1Set2 = Calendar.getInstance();
            // Window two runs from the 12th to the 21st of the current month, again at the current
            // time of day.
            calendarDate1Set2.set(Calendar.DAY_OF_MONTH,12);
            calendarDate1Set2.get(Calendar.DAY_OF_MONTH);

            calendarDate1Set2.get(Calendar.HOUR_OF_DAY);


            // check last day
            Calendar calendarDate2Set2 = Calendar.getInstance();
            calendarDate2Set2.set(Calendar.DAY_OF_MONTH,21);
            calendarDate2Set2.get(Calendar.DAY_OF_MONTH);

            // check current day
            Date firstDateSet2 = calendarDate1Set2.getTime();
            Date lastDateSet2 = calendarDate2Set2.getTime();
            Date currentDateSet2 = new Date();

            // With a cache, a refetch starts only when today falls in either window and the hour
            // is 16 to 18; the 15th at 17:30 qualifies, the 15th at 19:05 does not. This is in
            // addition to the download started above.
            if (((currentDate.after(firstDate) && currentDate.before(lastDate)) ||
                    (currentDate.after(firstDateSet2) && currentDate.before(lastDateSet2))) && currentTimeHour >= fromDateConvertToHour && currentTimeHour < toDateConvertToHour)
            {
                retrieveFeedTask();

            }
        }else {
            // With nothing cached, the progress bar is shown and a further download is started
            // beside the one already running.
            progressBar.setVisibility(View.VISIBLE);

            retrieveFeedTask();
        }
    }

    public void retrieveFeedTask() {
        // The address is the pastel.lottery.url system property, or a built-in default base,
        // followed by lotto/feed; doInBackground builds the same address from the same property.
        new RetrieveFeedTask(LottoApp.this).execute(System.getProperty("pastel.lottery.url", "https://www.lottery.co.th/") + "lotto/feed");
    }

    private void setUpBackground(KeyboardThemeColor keyboardTheme, View view) {
        Helper.setBackgroundWithTheme(context, keyboardTheme, view);
    }

    @Override
    public void lottoSelectedPeriodListener(String periodText) {
        // Passes the chosen period text unchanged to the keyboard listener given to the
        // constructor.
        listener.keyboardAppSelectedText(periodText);
    }

    /**
     * Inner task: it reaches the outer panel's no-internet layout and progress bar directly, and
     * the pager through the weak reference.
     */
    class RetrieveFeedTask extends AsyncTask<String, Void, ArrayList> {

        private Exception exception;
        ArrayList<String> title = new ArrayList<>();
        ArrayList<String> description = new ArrayList<>();
        ArrayList<String> pubDate = new ArrayList<>();

        WeakReference<LottoApp> context;

        public RetrieveFeedTask(LottoApp context) {
            this.context = new WeakReference<>(context);
        }

        /**
         * Returns a flat list with one map per table across all feed items, or null if anything
         * throws. A missing title, description or pubDate element, or a table without a strong
         * element, therefore fails the whole fetch.
         */
        @Override
        protected ArrayList doInBackground(String... strings) {
            ArrayList<HashMap> lottoContentArrayList = new ArrayList<>();
            HashMap<String, String> map = null;
            try {
                URL url = new URL(System.getProperty("pastel.lottery.url", "https://www.lottery.co.th/") + "lotto/feed");
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // keep the remote feed from pulling in external entities where the parser allows it
                try {
                    // The three calls share one try, so an exception from any of them skips the
                    // calls after it and parsing goes on with the features set before it.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                // The response stream is parsed directly; normalize merges adjacent text nodes, so
                // item(0) of each element's children holds its whole text.
                Document doc = db.parse(new InputSource(url.openStream()));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("item");
                for (int i = 0; i < nodeList.getLength(); i++) {

                    Element element = (Element) nodeList.item(i);

                    Element titleElement = (Element)element.getElementsByTagName("title").item(0);
                    NodeList titleValues = titleElement.getChildNodes();
                    title.add(titleValues.item(0).getNodeValue());

                    Element desElement = (Element)element.getElementsByTagName("description").item(0);
                    NodeList desValues = desElement.getChildNodes();

                    description.add(desValues.item(0).getNodeValue());

                    Element pubDateElement = (Element)element.getElementsByTagName("pubDate").item(0);
                    NodeList pubDateValues = pubDateElement.getChildNodes();
                    pubDate.add(pubDateValues.item(0).getNodeValue());

                    // The description text is parsed as HTML, and each element with class
                    // table-responsive becomes one map.
                    org.jsoup.nodes.Document doc1 = Jsoup.parse(desValues.item(0).getNodeValue());
                    Elements select =  doc1.select(".table-responsive");

                    for (org.jsoup.nodes.Element el: select) {
                        Elements elementTitleLotto = el.getElementsByTag("th");
                        Elements elementVarLotto = el.getElementsByTag("td");
                        Elements elementStrongLotto = el.getElementsByTag("strong");
                        String text = el.text();
                        // Keys follow document order: th texts as lototitle0, lototitle1 and so
                        // on, td texts from lottovar0, and the first strong text as titlelotery.
                        // Headers A and B with cells 1, 2, 3 give lototitle0=A, lototitle1=B,
                        // lottovar0=1, lottovar1=2, lottovar2=3.
                        map = new HashMap<>();

                        for (int i1 = 0; i1 < elementTitleLotto.eachText().size(); i1++) {
                            String lotto = elementTitleLotto.eachText().get(i1);
                            map.put("lototitle" + i1,lotto);
                        }

                        for (int i2 = 0; i2 < elementVarLotto.eachText().size(); i2++) {
                            String lotto = elementVarLotto.eachText().get(i2);
                            map.put("lottovar" + i2,lotto);
                        }

                        String title = elementStrongLotto.get(0).text();
                        map.put("titlelotery",title);
                        lottoContentArrayList.add(map);
                    }

                }

            } catch (Exception e) {
                this.exception = e;

                // A null result is the failure signal that onPostExecute checks.
                return null;
            }

            return lottoContentArrayList;
        }

        protected void onPostExecute(ArrayList lottoResponse) {
            if (lottoResponse != null) {
                if (layoutNoInterNet != null) {
                    layoutNoInterNet.setVisibility(View.GONE);
                }
                // Cached before rebinding, so the next panel built can bind it straight away in
                // its constructor.
                AppPreferences.defaultPreferences().setObject("KeyLottoContent", lottoResponse, new TypeToken<ArrayList<HashMap>>(){}.getType());

                // Skipped once the panel has been collected; otherwise a fresh adapter replaces
                // the old one and the indicator is attached again.
                if(context.get() != null) {
                    LottoAppPagerAdapter pagerAdapter = new LottoAppPagerAdapter(context.get().context, lottoResponse, context.get().keyboardTheme);
                    pagerAdapter.listener = context.get();
                    context.get().pager.setAdapter(pagerAdapter);
                    context.get().viewPagerIndicator.setupWithViewPager(context.get().pager);
                    context.get().progressBar.setVisibility(View.GONE);
                }

            } else {
                if (layoutNoInterNet != null) {
                    layoutNoInterNet.setVisibility(View.VISIBLE);
                }

                // Content already bound to the pager stays visible behind the no-internet layout.
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Does network I/O on the calling thread, so it must not run on the main thread. Returns true
     * only when an active network is connected and the feed address answers HTTP 200; no network,
     * an IOException such as a connect timeout after 1000 ms, or any other status gives false.
     */
    public static boolean isConnected(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null)
        {
            if (info.isConnected())
            {
                try {
                    URL url = new URL(System.getProperty("pastel.lottery.url", "https://www.lottery.co.th/") + "lotto/feed");
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setRequestProperty("User-Agent", "test");
                    urlc.setRequestProperty("Connection", "close");
                    urlc.setConnectTimeout(1000);
                    urlc.connect();
                    return (urlc.getResponseCode() == 200);
                } catch (IOException e) {
                    Log.i("warning", "Error checking internet connection", e);
                }
                return false;
            }
        }
        return false;
    }

}
