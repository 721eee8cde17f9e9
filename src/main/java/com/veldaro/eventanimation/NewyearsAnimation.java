/*
 * Shows a New Year greeting over a parent view group. It builds a two-copy banner of stroked text
 * views, with the current year above "HAPPY NEW YEAR", scaled and nudged by an animator set, and
 * fires a confetti burst at a random point of the parent every two seconds. prepareParticle drives
 * both: it builds and starts the banner through startTypingAnimate, then starts a Timer whose
 * ticks are posted to a Handler. Each tick calls configureExplosion, which replaces the shared
 * mConfettiManager, and then animates it. A tap on an empty frame added over the banner removes
 * both views, restores the parent's background, cancels the timer and stores a preference flag as
 * false.
 */
package com.veldaro.eventanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettiView;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.veldaro.customview.CustomTextViewStroke;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.ParticleManager;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fills the inherited EventAnimation fields in its constructor and overrides prepareParticle to
 * start the banner and the repeating bursts. Instances must be created on a thread that has a
 * Looper, because the handler field is built with the no-argument Handler constructor.
 */
public class NewyearsAnimation extends EventAnimation{

    /**
     * Copied into appUseParticle in the constructor after useParticleInApp, so this is the value
     * that field ends with.
     */
    private static final boolean canClickableEffect= true;

    /*================== Particle Animation ==================*/
    private static final boolean useParticleInApp= true;
    /**
     * Copied into particleDuration. Long.MAX_VALUE is the largest value a long can hold.
     */
    private static final long newyearsParticleDuration=Long.MAX_VALUE;
    /**
     * The rate, spawn, velocity and deviation values below go through the inherited particle
     * fields into ParticleManager.getConfettiManger for every burst. configureExplosion then calls
     * setVelocityX and setVelocityY on the manager it gets back.
     */
    private static final float newyearsParticleRate=1.0f;
    private static final int newyearsParticleInitialSpawn=1;

    private static final float newyearsParticleVelocityX=0.0f;
    private static final float newyearsParticleVelocityY=50.0f;

    private static final float newyearsParticleVelocityXDeviation=10.0f;
    private static final float newyearsParticleVelocityYDeviation=10.0f;

    /*================== Drawable(logo) Animation ==================*/
    private static final double newyearsLogoDrawableRatioX=2.3;
    /**
     * Doubled and passed to random.nextInt in startTypingAnimate, which needs a positive bound, so
     * this must stay at least 1.
     */
    private static final int newyearsLogoSpawnRandomPositionBound=1;

    /**
     * Sets the random translation offset in startTypingAnimate: nextInt(5 * 2) - 5 always lies in
     * [-5, 4].
     */
    private static final int newyearsLogoTranslateRandomPosition=5;

    /*================== Translate and Scaling Animation================*/
    private static final float[] newyearsLogoScale={0f,0.8f,0.5f,0.8f,0.7f,0.8f,0.7f,0.8f,0.7f,0.8f,0.7f,0.8f};
    /**
     * Duration of the combined scale and translation set. The twelve scale keyframes are spread
     * evenly over it, so each of the eleven steps takes about 2500 / 11 ≈ 227 ms.
     */
    private static final long newyearsLogoScaleTranslateDuration=2500;

    private static final float newyearsLogoFadeTo=100f;
    private static final long newyearsLogoDelayFadeDuration=2500;
    private static final long newyearsLogoFadeDuration= 500;

    /**
     * Static, so one interpolator is shared by all instances once getDefaultAlphaInterpolator has
     * created it.
     */
    private static Interpolator defaultAlphaInterpolator;
    /**
     * Replaced by configureExplosion on every timer tick and animated right after by that same
     * tick, so it always refers to the latest burst.
     */
    private ConfettiManager mConfettiManager;
    /**
     * Created in prepareParticle; cancelled and cleared by the overlay's click listener.
     */
    Timer fireWorkTimer;
    /**
     * Bound to the looper of the thread that constructs this object. Timer ticks post here so that
     * view work leaves the Timer's background thread.
     */
    Handler handler = new Handler();

    /**
     * Starts true and is set to false only when the overlay is tapped.
     */
    public boolean statusPlayAnimationFirework = true;

    /**
     * context and parent are assigned first because loadNewyearsParticleImage reads this.context a
     * few lines below.
     */
    public NewyearsAnimation(Context context, ViewGroup parent){
        this.context=context;
        this.parent=parent;



        /*=============Particle====================*/
        this.appUseParticle=useParticleInApp;
        this.hasTypeAnimation=true;
        this.particleDuration=newyearsParticleDuration;
        this.particleRate=newyearsParticleRate;
        this.particleInitialSpawn=newyearsParticleInitialSpawn;
        this.particleVelocityX=newyearsParticleVelocityX;
        this.particleVelocityY=newyearsParticleVelocityY;
        this.particleVelocityXDeviation=newyearsParticleVelocityXDeviation;
        this.particleVelocityYDeviation=newyearsParticleVelocityYDeviation;
        // Decodes the particle bitmaps once per instance. configureExplosion hands this same list
        // to every ParticleManager it builds.
        this.particleList=loadNewyearsParticleImage(this.context);
        /*=============Drawable====================*/
        this.appUseParticle=canClickableEffect;
        this.hasTypeAnimation=true;
        this.animationDrawableRatioX=newyearsLogoDrawableRatioX;
        this.randomSpawnPositionBound=newyearsLogoSpawnRandomPositionBound;
        this.translateRandomPosition=newyearsLogoTranslateRandomPosition;
        /*================Translate and Scaling ===============*/
        this.scaleTo=newyearsLogoScale;
        this.scaleTranslateDuration=newyearsLogoScaleTranslateDuration;
        /*================== Fading =============*/
        this.fadeTo=newyearsLogoFadeTo;
        this.delayBeforeFadeDuration=newyearsLogoDelayFadeDuration;
        this.fadeDuration=newyearsLogoFadeDuration;
    }

    /**
     * Builds and starts the banner first, then schedules a burst with no initial delay and every
     * 2000 ms until the timer is cancelled. The method returns null; the current manager lives in
     * mConfettiManager instead.
     */
    @Override
    public ConfettiManager prepareParticle() {
        startTypingAnimate();
        // A Timer runs its tasks on its own background thread, which is why the task only posts to
        // handler and touches no views itself.
        fireWorkTimer = new Timer();
        fireWorkTimer.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       // Parent sizes are read and confetti views built on the
                                       // handler's thread, so the whole burst is created inside
                                       // this runnable rather than in the TimerTask.
                                       handler.post(new Runnable() {
                                           @Override
                                           public void run() {
                                               float minValueW = 0;
                                               // If the parent has not been laid out yet, its width
                                               // and height are 0 and the burst lands at (0, 0).
                                               float maxValueW = parent.getWidth();
                                               float minValueH = 0;
                                               float maxValueH = parent.getHeight();

                                               // Example: with a parent 1080 wide and 600 high and
                                               // nextFloat values 0.25 and 0.5, the burst centre
                                               // becomes (270, 300) after the int casts below.
                                               float randomWidth = nextFloatBetween(minValueW, maxValueW);
                                               float randomHeight = nextFloatBetween(minValueH, maxValueH);

                                               Random random = new Random();
                                               configureExplosion(parent, (int) randomWidth, (int) randomHeight, new int[]{R.color.accent});

                                               // A single batch of 100 initial pieces with an
                                               // emission duration of 0, so each tick gives one
                                               // burst rather than a continuous stream.
                                               mConfettiManager.setNumInitialCount(100)
                                                       .setEmissionDuration(0)
                                                       .animate();
                                           }
                                       });
                                   }
                               },
                0, 2000);
        return null;
    }

    /**
     * r.nextFloat() lies in [0, 1), so the result lies in [min, max). For min 0 and max 600, a
     * draw of 0.5 gives 300. A new Random is created on each call.
     */
    private float nextFloatBetween(float min, float max) {
        Random r = new Random();
        return r.nextFloat() * (max - min) + min;
    }

    /**
     * Builds a fresh ParticleManager, confetto generator, source point and ConfettiView for the
     * point (x, y). It stores the resulting manager in mConfettiManager without starting it; the
     * caller's tick starts it.
     */
    private void configureExplosion(ViewGroup container, int x, int y, int[] colors) {
        // Reads the context field, because the local context variable is only declared on the next
        // line.
        ParticleManager particleManager = new ParticleManager(context,particleList);
        // From here on, context refers to the container's context, which is used to create the
        // ConfettiView.
        Context context = container.getContext();
        ConfettoGenerator confettoGenerator = particleManager.constructConfettoGenerator();
        ConfettiSource confettiSource = new ConfettiSource(x,y);
        ConfettiView confettiView = ConfettiView.newInstance(context);
        // Full width and the parent's current height. A parent that has not been laid out gives
        // height 0.
        confettiView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()));

        // 1000 and the inherited particle settings are passed unchanged to
        // ParticleManager.getConfettiManger.
        mConfettiManager = particleManager.getConfettiManger(confettoGenerator,confettiSource,parent,confettiView,1000,
                     particleRate,particleInitialSpawn,particleVelocityX,particleVelocityY,particleVelocityXDeviation,particleVelocityYDeviation);
        // Each pair is a base value and a deviation. Pieces live 1000 ms, take X and Y velocities
        // from 0 ± 400, fade with the shared interpolator, and start rotated 180 ± 180 while
        // accelerating toward a rotational velocity of 360.
        mConfettiManager.setTTL(1000)
                .setVelocityX(0, 400)
                .setVelocityY(0, 400)
                .enableFadeOut(getDefaultAlphaInterpolator())
                .setInitialRotation(180, 180)
                .setRotationalAcceleration(360, 180)
                .setTargetRotationalVelocity(360);
    }

    /**
     * Keeps full opacity 1 for the first 90% of a piece's life, then falls linearly to 0 at the
     * end. For example, input 0.95 gives 1 - 0.05 * 10 = 0.5, and input 1 gives 0.
     */
    public static Interpolator getDefaultAlphaInterpolator() {
        // Created on the first call and reused on every later call by every instance.
        if (defaultAlphaInterpolator == null) {
            defaultAlphaInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    if (input >= 0.9f) {
                        return 1f - ((input - 0.9f) * 10f);
                    }
                    return 1f;
                }
            };
        }
        return defaultAlphaInterpolator;
    }

    /**
     * Builds raining confetti from a source 20 pixels left of and above the parent's top-left
     * corner. It then tunes the manager: X velocity 400 ± 200, X acceleration -200 ± 100 toward a
     * target X velocity of 0 ± 50, and Y velocity 200 ± 100. The CommonConfetti is returned
     * without this method starting it.
     */
    private CommonConfetti getCommonConfetti() {
        ConfettiSource confettiSource = new ConfettiSource(-20, -20);
        int[] colors = new int[]{R.color.accent};
        CommonConfetti commonConfetti =
                CommonConfetti.rainingConfetti(parent, confettiSource, colors);
        ConfettiManager cm =  commonConfetti.getConfettiManager();
        cm.setVelocityX(400, 200)
                .setAccelerationX(-200, 100)
                .setTargetVelocityX(0, 50)
                .setVelocityY(200, 100);
        return commonConfetti;
    }

    /**
     * Decodes five firework drawables in a fixed order: blue, green, pink, white, yellow. Each
     * call decodes a new set of bitmaps.
     */
    private static List<Bitmap> loadNewyearsParticleImage(Context context){
        List<Bitmap> newyearParticle=new ArrayList<>();
        newyearParticle.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.firework_blue));
        newyearParticle.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.firework_green));
        newyearParticle.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.firework_pink));
        newyearParticle.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.firework_white));
        newyearParticle.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.firework_yellow));




        return newyearParticle;
    }

    /**
     * Wraps text in an HTML font tag, joining both arguments as they are. For example, ("Hi",
     * "#FFFFFF") gives <font color=#FFFFFF>Hi</font>.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Left empty; this animation draws its banner from text views rather than a logo image.
     */
    @Override
    public void setImageLogo(ImageView imageAnimationLogo) {

    }

    /**
     * Left empty; the banner is built and animated by startTypingAnimate, which prepareParticle
     * calls.
     */
    @Override
    public void startTypingAnimation() {
    }

    /**
     * Builds the banner view tree and starts its scale-and-move animation. layout, a
     * ConstraintLayout, holds firstLine and secondLine. Each of these is a vertical LinearLayout
     * with a row of four digit views above a row of twelve letter views. layout is added to
     * parent, then the empty layoutRemoveAnimation frame is added after it, so taps over the
     * banner reach the frame and dismiss everything.
     */
    public void startTypingAnimate() {
        // Loads the font from the app's assets on every call; Typeface.createFromAsset throws if
        // the asset cannot be found.
        Typeface snigletTypeface = Typeface.createFromAsset(context.getAssets(), "SnigletRegular.ttf");

        // An empty frame with no content of its own, used only as a click target. It is sized and
        // given its listener further down.
        FrameLayout layoutRemoveAnimation = new FrameLayout(context);
        ConstraintLayout layout= new ConstraintLayout(context);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);

        LinearLayout firstLine= new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        firstLine.setLayoutParams(layoutParams2);
        firstLine.setOrientation(LinearLayout.VERTICAL);
        firstLine.setGravity(Gravity.CENTER);

        LinearLayout secondLine= new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        secondLine.setLayoutParams(layoutParams3);
        secondLine.setOrientation(LinearLayout.VERTICAL);
        secondLine.setGravity(Gravity.CENTER);

        LinearLayout yearLine1= new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsYear1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        yearLine1.setLayoutParams(layoutParamsYear1);
        yearLine1.setOrientation(LinearLayout.HORIZONTAL);
        yearLine1.setGravity(Gravity.CENTER);

        LinearLayout yearLine2= new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsYear2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        yearLine2.setLayoutParams(layoutParamsYear2);
        yearLine2.setOrientation(LinearLayout.HORIZONTAL);
        yearLine2.setGravity(Gravity.CENTER);

        // Every text view exists twice, because a view can have only one parent and there are two
        // copies of the banner.
        CustomTextViewStroke line1Year1= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Year2= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Year3= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Year4= new CustomTextViewStroke(context);

        CustomTextViewStroke line2Year1= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Year2= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Year3= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Year4= new CustomTextViewStroke(context);

        // Twelve letter views per row. Letters 6 and 9 carry a leading space in their text, which
        // separates the three words.
        CustomTextViewStroke line1Letter1= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Letter2= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Letter3= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Letter4= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Letter5= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Letter6= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Letter7= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Letter8= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Letter9= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Letter10= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Letter11= new CustomTextViewStroke(context);
        CustomTextViewStroke line1Letter12= new CustomTextViewStroke(context);

        CustomTextViewStroke line2Letter1= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Letter2= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Letter3= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Letter4= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Letter5= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Letter6= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Letter7= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Letter8= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Letter9= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Letter10= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Letter11= new CustomTextViewStroke(context);
        CustomTextViewStroke line2Letter12= new CustomTextViewStroke(context);

        LinearLayout letterRow1= new LinearLayout(context);
        LinearLayout.LayoutParams firstRowParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        letterRow1.setLayoutParams(firstRowParams);
        letterRow1.setOrientation(LinearLayout.HORIZONTAL);
        letterRow1.setGravity(Gravity.CENTER);
        // This second setGravity call replaces the CENTER gravity set on the line above; each call
        // overwrites the previous one.
        letterRow1.setGravity(4);

        LinearLayout letterRow2= new LinearLayout(context);
        LinearLayout.LayoutParams secondRowParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        letterRow2.setLayoutParams(secondRowParams);
        letterRow2.setOrientation(LinearLayout.HORIZONTAL);
        letterRow2.setGravity(Gravity.CENTER);
        letterRow2.setGravity(4);

        //indexwise spanable
        SpannableString span1 = new SpannableString("H");
        SpannableString span2 = new SpannableString("A");
        SpannableString span3 = new SpannableString("P");
        SpannableString span4 = new SpannableString("P");
        SpannableString span5 = new SpannableString("Y");

        SpannableString span6 = new SpannableString(" N");
        SpannableString span7 = new SpannableString("E");
        SpannableString span8 = new SpannableString("W");

        SpannableString span9 = new SpannableString(" Y");
        SpannableString span10 = new SpannableString("E");
        SpannableString span11 = new SpannableString("A");
        SpannableString span12 = new SpannableString("R");

        // Each bold span covers the whole one- or two-character string, from 0 to its length, with
        // 0 passed as the flags.
        span1.setSpan(new StyleSpan(Typeface.BOLD ), 0,span1.length(),0);
        span2.setSpan(new StyleSpan(Typeface.BOLD), 0,span2.length(),0);
        span3.setSpan(new StyleSpan(Typeface.BOLD), 0,span3.length(),0);
        span4.setSpan(new StyleSpan(Typeface.BOLD), 0,span4.length(),0);
        span5.setSpan(new StyleSpan(Typeface.BOLD), 0,span5.length(),0);
        span6.setSpan(new StyleSpan(Typeface.BOLD), 0,span6.length(),0);
        span7.setSpan(new StyleSpan(Typeface.BOLD), 0,span7.length(),0);
        span8.setSpan(new StyleSpan(Typeface.BOLD), 0,span8.length(),0);
        span9.setSpan(new StyleSpan(Typeface.BOLD), 0,span9.length(),0);
        span10.setSpan(new StyleSpan(Typeface.BOLD), 0,span10.length(),0);
        span11.setSpan(new StyleSpan(Typeface.BOLD), 0,span11.length(),0);
        span12.setSpan(new StyleSpan(Typeface.BOLD), 0,span12.length(),0);

        line1Letter1.setText(span1);
        // The first letter gets left padding 35 and the last letter right padding 35, padding the
        // row at both ends. Letters 4, 5 and 8 get right padding 8 instead of 5, widening the gaps
        // after them.
        line1Letter1.setPadding(35,5,5,5);
        line1Letter2.setText(span2);
        line1Letter2.setPadding(5,5,5,5);
        line1Letter3.setText(span3);
        line1Letter3.setPadding(5,5,5,5);
        line1Letter4.setText(span4);
        line1Letter4.setPadding(5,5,8,5);
        line1Letter5.setText(span5);
        line1Letter5.setPadding(5,5,8,5);

        line1Letter6.setText(span6);
        line1Letter6.setPadding(5,5,5,5);

        line1Letter7.setText(span7);
        line1Letter7.setPadding(5,5,5,5);
        line1Letter8.setText(span8);
        line1Letter8.setPadding(5,5,8,5);

        line1Letter9.setText(span9);
        line1Letter9.setPadding(5,5,5,5);
        line1Letter10.setText(span10);
        line1Letter10.setPadding(5,5,5,5);
        line1Letter11.setText(span11);
        line1Letter11.setPadding(5,5,5,5);
        line1Letter12.setText(span12);
        line1Letter12.setPadding(5,5,35,5);

        // A second set of spans with the same text, for the second copy of the letter row.
        SpannableString span13 = new SpannableString("H");
        SpannableString span14 = new SpannableString("A");
        SpannableString span15 = new SpannableString("P");
        SpannableString span16 = new SpannableString("P");
        SpannableString span17 = new SpannableString("Y");

        SpannableString span18 = new SpannableString(" N");
        SpannableString span19 = new SpannableString("E");
        SpannableString span20 = new SpannableString("W");

        SpannableString span21 = new SpannableString(" Y");
        SpannableString span22 = new SpannableString("E");
        SpannableString span23 = new SpannableString("A");
        SpannableString span24 = new SpannableString("R");

        span13.setSpan(new StyleSpan(Typeface.BOLD ), 0,span13.length(),0);
        span14.setSpan(new StyleSpan(Typeface.BOLD), 0,span14.length(),0);
        span15.setSpan(new StyleSpan(Typeface.BOLD), 0,span15.length(),0);
        span16.setSpan(new StyleSpan(Typeface.BOLD), 0,span16.length(),0);
        span17.setSpan(new StyleSpan(Typeface.BOLD), 0,span17.length(),0);
        span18.setSpan(new StyleSpan(Typeface.BOLD), 0,span18.length(),0);
        span19.setSpan(new StyleSpan(Typeface.BOLD), 0,span19.length(),0);
        span20.setSpan(new StyleSpan(Typeface.BOLD), 0,span20.length(),0);
        span21.setSpan(new StyleSpan(Typeface.BOLD), 0,span21.length(),0);
        span22.setSpan(new StyleSpan(Typeface.BOLD), 0,span22.length(),0);
        span23.setSpan(new StyleSpan(Typeface.BOLD), 0,span23.length(),0);
        span24.setSpan(new StyleSpan(Typeface.BOLD), 0,span24.length(),0);

        line2Letter1.setText(span1);
        line2Letter1.setPadding(35,5,5,5);
        line2Letter2.setText(span14);
        line2Letter2.setPadding(5,5,5,5);
        line2Letter3.setText(span15);
        line2Letter3.setPadding(5,5,5,5);
        line2Letter4.setText(span16);
        line2Letter4.setPadding(5,5,8,5);
        line2Letter5.setText(span17);
        line2Letter5.setPadding(5,5,8,5);
        line2Letter6.setText(span18);
        line2Letter6.setPadding(5,5,5,5);
        line2Letter7.setText(span19);
        line2Letter7.setPadding(5,5,5,5);
        line2Letter8.setText(span20);
        line2Letter8.setPadding(5,5,8,5);
        line2Letter9.setText(span21);
        line2Letter9.setPadding(5,5,5,5);
        line2Letter10.setText(span22);
        line2Letter10.setPadding(5,5,5,5);
        line2Letter11.setText(span23);
        line2Letter11.setPadding(5,5,5,5);
        line2Letter12.setText(span24);
        line2Letter12.setPadding(5,5,35,5);

        // All first-row letters share size 40, the same stroke, typeface and shadow. Only the text
        // color varies, cycling through four RGB colors.
        line1Letter1.setTextSize(40);
        line1Letter2.setTextSize(40);
        line1Letter3.setTextSize(40);
        line1Letter4.setTextSize(40);
        line1Letter5.setTextSize(40);
        line1Letter6.setTextSize(40);
        line1Letter7.setTextSize(40);
        line1Letter8.setTextSize(40);
        line1Letter9.setTextSize(40);
        line1Letter10.setTextSize(40);
        line1Letter11.setTextSize(40);
        line1Letter12.setTextSize(40);

        line1Letter1.setTextColor(Color.rgb(242,199,194));
        line1Letter2.setTextColor(Color.rgb(240,254,190));
        line1Letter3.setTextColor(Color.rgb(204,240,198));
        line1Letter4.setTextColor(Color.rgb(206,189,226));
        line1Letter5.setTextColor(Color.rgb(240,254,190));
        line1Letter6.setTextColor(Color.rgb(204,240,198));
        line1Letter7.setTextColor(Color.rgb(242,199,194));
        line1Letter8.setTextColor(Color.rgb(206,189,226));
        line1Letter9.setTextColor(Color.rgb(240,254,190));
        line1Letter10.setTextColor(Color.rgb(242,199,194));
        line1Letter11.setTextColor(Color.rgb(206,189,226));
        line1Letter12.setTextColor(Color.rgb(204,240,198));

        line1Letter1.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Letter2.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Letter3.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Letter4.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Letter5.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Letter6.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Letter7.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Letter8.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Letter9.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Letter10.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Letter11.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Letter12.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);

        line1Letter1.setTypeface(snigletTypeface);
        line1Letter2.setTypeface(snigletTypeface);
        line1Letter3.setTypeface(snigletTypeface);
        line1Letter4.setTypeface(snigletTypeface);
        line1Letter5.setTypeface(snigletTypeface);
        line1Letter6.setTypeface(snigletTypeface);
        line1Letter7.setTypeface(snigletTypeface);
        line1Letter8.setTypeface(snigletTypeface);
        line1Letter9.setTypeface(snigletTypeface);
        line1Letter10.setTypeface(snigletTypeface);
        line1Letter11.setTypeface(snigletTypeface);
        line1Letter12.setTypeface(snigletTypeface);

        // Shadow with blur radius 9, no horizontal offset and 7 downward, in the same color as the
        // stroke.
        line1Letter1.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Letter2.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Letter3.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Letter4.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Letter5.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Letter6.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Letter7.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Letter8.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Letter9.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Letter10.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Letter11.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Letter12.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));

        // The second row repeats the first row's size, colors, stroke and typeface, but its
        // letters get no shadow layer.
        line2Letter1.setTextSize(40);
        line2Letter2.setTextSize(40);
        line2Letter3.setTextSize(40);
        line2Letter4.setTextSize(40);
        line2Letter5.setTextSize(40);
        line2Letter6.setTextSize(40);
        line2Letter7.setTextSize(40);
        line2Letter8.setTextSize(40);
        line2Letter9.setTextSize(40);
        line2Letter10.setTextSize(40);
        line2Letter11.setTextSize(40);
        line2Letter12.setTextSize(40);

        line2Letter1.setTextColor(Color.rgb(242,199,194));
        line2Letter2.setTextColor(Color.rgb(240,254,190));
        line2Letter3.setTextColor(Color.rgb(204,240,198));
        line2Letter4.setTextColor(Color.rgb(206,189,226));
        line2Letter5.setTextColor(Color.rgb(240,254,190));
        line2Letter6.setTextColor(Color.rgb(204,240,198));
        line2Letter7.setTextColor(Color.rgb(242,199,194));
        line2Letter8.setTextColor(Color.rgb(206,189,226));
        line2Letter9.setTextColor(Color.rgb(240,254,190));
        line2Letter10.setTextColor(Color.rgb(242,199,194));
        line2Letter11.setTextColor(Color.rgb(206,189,226));
        line2Letter12.setTextColor(Color.rgb(204,240,198));

        line2Letter1.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Letter2.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Letter3.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Letter4.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Letter5.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Letter6.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Letter7.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Letter8.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Letter9.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Letter10.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Letter11.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Letter12.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);

        line2Letter1.setTypeface(snigletTypeface);
        line2Letter2.setTypeface(snigletTypeface);
        line2Letter3.setTypeface(snigletTypeface);
        line2Letter4.setTypeface(snigletTypeface);
        line2Letter5.setTypeface(snigletTypeface);
        line2Letter6.setTypeface(snigletTypeface);
        line2Letter7.setTypeface(snigletTypeface);
        line2Letter8.setTypeface(snigletTypeface);
        line2Letter9.setTypeface(snigletTypeface);
        line2Letter10.setTypeface(snigletTypeface);
        line2Letter11.setTypeface(snigletTypeface);
        line2Letter12.setTypeface(snigletTypeface);

        // Views are added in reading order, so the row reads HAPPY NEW YEAR from left to right.
        letterRow1.addView(line1Letter1);
        letterRow1.addView(line1Letter2);
        letterRow1.addView(line1Letter3);
        letterRow1.addView(line1Letter4);
        letterRow1.addView(line1Letter5);
        letterRow1.addView(line1Letter6);
        letterRow1.addView(line1Letter7);
        letterRow1.addView(line1Letter8);
        letterRow1.addView(line1Letter9);
        letterRow1.addView(line1Letter10);
        letterRow1.addView(line1Letter11);
        letterRow1.addView(line1Letter12);

        letterRow2.addView(line2Letter1);
        letterRow2.addView(line2Letter2);
        letterRow2.addView(line2Letter3);
        letterRow2.addView(line2Letter4);
        letterRow2.addView(line2Letter5);
        letterRow2.addView(line2Letter6);
        letterRow2.addView(line2Letter7);
        letterRow2.addView(line2Letter8);
        letterRow2.addView(line2Letter9);
        letterRow2.addView(line2Letter10);
        letterRow2.addView(line2Letter11);
        letterRow2.addView(line2Letter12);

        // Calendar.getInstance() uses the device's default time zone and locale, so the year shown
        // follows the device settings.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Splits the year into one string per digit; "1234" gives "1", "2", "3" and, through
        // substring(3), "4". A year longer than four digits would leave every digit after the
        // third in y4.
        String y1 = String.valueOf(currentYear).substring(0,1);
        String y2 = String.valueOf(currentYear).substring(1,2);
        String y3 = String.valueOf(currentYear).substring(2,3);
        String y4 = String.valueOf(currentYear).substring(3);

        //indexwise spanable
        SpannableString spanY1 = new SpannableString(y1);
        SpannableString spanY2 = new SpannableString(y2);
        SpannableString spanY3 = new SpannableString(y3);
        SpannableString spanY4 = new SpannableString(y4);


        // The span end is taken from span12, whose text "R" has length 1, the same as each
        // single-digit string.
        spanY1.setSpan(new StyleSpan(Typeface.BOLD ), 0, span12.length(),0);
        spanY2.setSpan(new StyleSpan(Typeface.BOLD), 0, span12.length(),0);
        spanY3.setSpan(new StyleSpan(Typeface.BOLD), 0, span12.length(),0);
        spanY4.setSpan(new StyleSpan(Typeface.BOLD), 0, span12.length(),0);

        line1Year1.setText(spanY1);
        line1Year1.setPadding(5,5,5,5);
        line1Year2.setText(spanY2);
        line1Year2.setPadding(5,5,5,5);
        line1Year3.setText(spanY3);
        line1Year3.setPadding(5,5,5,5);
        line1Year4.setText(spanY4);
        line1Year4.setPadding(5,5,5,5);

        // The second year row reuses spanY1 to spanY4, the same span objects set on the first row.
        line2Year1.setText(spanY1);
        line2Year1.setPadding(5,5,5,5);
        line2Year2.setText(spanY2);
        line2Year2.setPadding(5,5,5,5);
        line2Year3.setText(spanY3);
        line2Year3.setPadding(5,5,5,5);
        line2Year4.setText(spanY4);
        line2Year4.setPadding(5,5,5,5);

        // Digits are larger than the letters, 55 against 40. Only the first copy of the year gets
        // a shadow layer.
        line1Year1.setTextSize(55);
        line1Year2.setTextSize(55);
        line1Year3.setTextSize(55);
        line1Year4.setTextSize(55);

        line2Year1.setTextSize(55);
        line2Year2.setTextSize(55);
        line2Year3.setTextSize(55);
        line2Year4.setTextSize(55);

        line1Year1.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Year2.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Year3.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));
        line1Year4.setShadowLayer(9f, 0.0f, 7.0f, Color.rgb(145,101,88));

        line1Year1.setTextColor(Color.rgb(240,254,190));
        line1Year2.setTextColor(Color.rgb(242,199,194));
        // 0xFFCCF0C6 is the same opaque color as Color.rgb(204, 240, 198), which the letters use.
        line1Year3.setTextColor(0xFFCCF0C6);
        line1Year4.setTextColor(Color.rgb(206,189,226));
        line2Year1.setTextColor(Color.rgb(240,254,190));
        line2Year2.setTextColor(Color.rgb(242,199,194));
        line2Year3.setTextColor(0xFFCCF0C6);
        line2Year4.setTextColor(Color.rgb(206,189,226));

        line1Year1.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Year2.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Year3.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line1Year4.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Year1.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Year2.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Year3.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);
        line2Year4.setStroke(3,Color.rgb(145,101,88), Paint.Join.MITER,3);

        line1Year1.setTypeface(snigletTypeface);
        line1Year2.setTypeface(snigletTypeface);
        line1Year3.setTypeface(snigletTypeface);
        line1Year4.setTypeface(snigletTypeface);
        line2Year1.setTypeface(snigletTypeface);
        line2Year2.setTypeface(snigletTypeface);
        line2Year3.setTypeface(snigletTypeface);
        line2Year4.setTypeface(snigletTypeface);

        yearLine1.addView(line1Year1);
        yearLine1.addView(line1Year2);
        yearLine1.addView(line1Year3);
        yearLine1.addView(line1Year4);
        // As with the letter rows, gravity 4 replaces the CENTER gravity set when this row was
        // created.
        yearLine1.setGravity(4);

        yearLine2.addView(line2Year1);
        yearLine2.addView(line2Year2);
        yearLine2.addView(line2Year3);
        yearLine2.addView(line2Year4);
        yearLine2.setGravity(4);

        // The year row is added first, so the digits sit above the words in each line.
        firstLine.addView(yearLine1);
        firstLine.addView(letterRow1);
        secondLine.addView(yearLine2);
        secondLine.addView(letterRow2);

        layout.addView(firstLine);
        layout.addView(secondLine);

        // Replaced again by the CENTER gravity set a few lines further down.
        firstLine.setGravity(4);
        secondLine.setGravity(4);

        // layout is added before layoutRemoveAnimation, so the empty frame sits above it in
        // drawing order and receives touches first.
        parent.addView(layout);

        parent.addView(layoutRemoveAnimation);

        // parentHeight is used for the layout params below. getHeight() returns 0 if the parent
        // has not been laid out yet, which would give the lines zero height.
        int getLogoTranslateY= parent.getHeight()/2;
        double getLogoTranslateX=animationDrawableRatioX;
        int transY= parent.getHeight()/2;
        int transX=parent.getWidth();
        int parentHeight=parent.getHeight();

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        float densityF = dm.density;
        int screenWidth = dm.widthPixels;


        FrameLayout.LayoutParams layoutLogoParams= new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,parentHeight);
        FrameLayout.LayoutParams layoutRemoveParams=new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,parentHeight);
        // Saved so the click listener can put the original background back after the temporary
        // fill.
        final Drawable parentBackground = parent.getBackground();
        // Fills the parent with a fixed opaque color while the banner is shown.
        parent.setBackgroundColor(0xFFFF0000);
        layoutLogoParams.gravity=Gravity.CENTER;
        layoutRemoveParams.gravity=Gravity.CENTER;
        firstLine.setGravity(Gravity.CENTER);
        secondLine.setGravity(Gravity.CENTER);
        // Each line now fills the parent's width and matches the parent's height, replacing the
        // wrap-content params set when it was created.
        firstLine.setLayoutParams(new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,parentHeight));
        secondLine.setLayoutParams(new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,parentHeight));
        layoutRemoveAnimation.setLayoutParams(layoutRemoveParams);

        /*===============================*/
        Random random = new Random();
        // nextInt needs a positive bound, so a randomSpawnPositionBound of 0 would throw here.
        // posX is then overwritten with the bound itself.
        int posX=random.nextInt(this.randomSpawnPositionBound*2);
        posX=this.randomSpawnPositionBound;


        // Random offset in [-5, 4] added to layout's current position. For example, nextInt(10)
        // returning 7 gives an offset of 7 - 5 = 2.
        int endX = (int) layout.getX() + random.nextInt(translateRandomPosition*2) - translateRandomPosition;
        int endY = (int) layout.getY() + random.nextInt(translateRandomPosition*2) - translateRandomPosition;

        /*===============================*/
        ObjectAnimator morph4 = ObjectAnimator.ofFloat(layout, View.TRANSLATION_X, (float) (endX));
        // With a single target value, each translation animator starts from the property's current
        // value and ends at endX or endY.
        ObjectAnimator morph5 = ObjectAnimator.ofFloat(layout, View.TRANSLATION_Y, (float) (endY));

        // Scale steps through every value of scaleTo in turn. It starts at 0, so the banner grows
        // from nothing, bounces between 0.5 and 0.8, and ends at 0.8.
        ObjectAnimator morph1 = ObjectAnimator.ofFloat(layout, View.SCALE_X,scaleTo);
        ObjectAnimator morph2 = ObjectAnimator.ofFloat(layout, View.SCALE_Y, scaleTo);

        AnimatorSet selectedAnimation = new AnimatorSet();
        // All four animators run in parallel; setDuration on the set applies the same 2500 ms to
        // each child.
        selectedAnimation.playTogether(morph4,morph5,morph1,morph2);
        selectedAnimation.setDuration(scaleTranslateDuration);

        ObjectAnimator fadeit = ObjectAnimator.ofFloat(layout, View.ALPHA, fadeTo);
        fadeit.setDuration(fadeDuration);
        fadeit.setStartDelay(delayBeforeFadeDuration);

        // templateAnimations holds selectedAnimation as its only child; starting it starts the
        // scale and translation together.
        AnimatorSet templateAnimations = new AnimatorSet();
        templateAnimations.playTogether(selectedAnimation);

        // Tapping the overlay removes both views, restores the saved background, stops the typing
        // animation, cancels the fireworks timer, clears the play flag and stores the preference
        // as false.
        layoutRemoveAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.removeView(layout);
                parent.removeView(layoutRemoveAnimation);
                parent.setBackground(parentBackground);
                stopTypingAnimation();
                // When the banner comes from prepareParticle, fireWorkTimer is assigned right
                // after this method returns, so it exists before any tap arrives. Cancelling stops
                // further ticks, but a burst already posted to handler still runs.
                fireWorkTimer.cancel();
                fireWorkTimer = null;
                statusPlayAnimationFirework = false;
                // Persists false under the key ShowEventAnimationKeyBoard through AppPreferences.
                AppPreferences.defaultPreferences(context).setBoolean("ShowEventAnimationKeyBoard", false);
            }
        });


        templateAnimations.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        // Starts at once; this method returns while the animation is still running.
        templateAnimations.start();
    }
}
