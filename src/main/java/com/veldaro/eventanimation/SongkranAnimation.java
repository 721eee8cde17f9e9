/*
 * Plays the Songkran typing effect over a parent view: a logo that bounces through scale keyframes
 * and fades, a water gun that slides up from the bottom edge and rocks, and water splashes that
 * burst from the centre and drop away. statusAnimation gates the logo and gun so only one set is
 * on screen, while every startTypingAnimation call adds a splash and a rock of the current gun.
 * eventWatergunImage and isWaterGunLeftSide are written by addWaterGun and read by
 * playWaterGunShotAnimation and animationDown, so addWaterGun must run first. A main-thread
 * Handler slides the gun away 3000 ms after the latest call.
 */
package com.veldaro.eventanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.jinatonic.confetti.ConfettiManager;
import com.google.gson.Gson;
import com.veldaro.helper.Utils;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class SongkranAnimation extends EventAnimation {
    public String waterGunAnimationDrawable ;
    public String waterSplashAnimationDrawable ;
    public int waterGunTranslateRandomPosition ;
    public int waterGunRandomSpawnPositionBound ;
    public double waterGunAnimationDrawableRatioX ;
    public double waterSplashAnimationDrawableRatioX ;
    public int waterSplashRandomSpawnPositionBound ;
    public int waterSplashTranslateRandomPosition ;
    public float[] waterGunScaleTo ;
    public float waterSplashFadeTo ;
    public long waterGunScaleTranslateDuration ;
    public long waterSplashScaleTranslateDuration ;
    public long waterSplashTotalAnimationDuration ;
    public long waterGunDelayBeforeFadeDuration ;
    public long waterSplashDelayBeforeFadeDuration ;
    public long waterGunFadeDuration ;
    public float[] songkranWaterGunTurnLeft ;
    public float[] songkranWaterGunTurnRight ;

    /**
     * The single current gun view: addWaterGun replaces it, playWaterGunShotAnimation rotates it,
     * and animationDown slides it off and detaches it.
     */
    public ImageView eventWatergunImage;

    /**
     * Handler and Runnable for the delayed slide-down; kept so startTypingAnimation can cancel the
     * pending one before posting a new one.
     */
    private Handler waterGunAnimationHandler;
    private Runnable waterGunAnimationRunnable;
    private Timer songkranTimer;
    private boolean showLogo;
    /**
     * Copies the static constants below into the inherited logo fields and this class's gun and
     * splash fields, loads the trigger keywords and the particle bitmap, and sets hasTypeAnimation
     * so typing drives the effect.
     */
    public SongkranAnimation(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        this.triggerKeyWord = loadSongkranEffectKeyword(this.context);
        this.appUseParticle = useParticleInApp;
        this.hasTypeAnimation = true;
        this.particleList = loadSongkranSecondGhostParticleImage(this.context);
        this.animationDrawable = songkranLogoDrawable;
        this.animationDrawableRatioX = songkranLogoDrawableRatioX;
        this.randomSpawnPositionBound = songkranLogoSpawnRandomPositionBound;
        this.translateRandomPosition = songkranLogoTranslateRandomPosition;
        this.scaleTo = songkranLogoScale;
        this.scaleTranslateDuration = songkranLogoScaleTranslateDuration;
        this.fadeTo = songkranLogoFadeTo ;
        this.delayBeforeFadeDuration = songkranLogoDelayFadeDuration ;
        this.fadeDuration = songkranLogoFadeDuration ;

        this.waterGunRandomSpawnPositionBound = songkranWaterGunSpawnRandomPositionBound ;
        this.waterGunAnimationDrawable = songkranWaterGunAnimationDrawable ;
        this.waterGunAnimationDrawableRatioX = songkranWaterGunAnimationDrawableRatioX ;
        this.waterGunTranslateRandomPosition = songkranWaterGunTranslateRandomPosition ;
        this.waterGunScaleTo = songkranWaterGunScale ;
        this.waterGunScaleTranslateDuration = songkranWaterGunScaleTranslateDuration ;
        this.songkranWaterGunTurnLeft = songkranWaterGunShotAngleLeft ;
        this.songkranWaterGunTurnRight = songkranWaterGunShotAngleRight ;
        this.waterGunDelayBeforeFadeDuration = songkranWaterGunDelayFadeDuration;
        this.waterGunFadeDuration = songkranWaterGunFadeDuration;

        this.waterSplashRandomSpawnPositionBound = songkranWaterSplashSpawnRandomPositionBound ;
        this.waterSplashAnimationDrawable = songkranWaterSplashAnimationDrawable ;
        this.waterSplashAnimationDrawableRatioX = songkranWaterSplashAnimationDrawableRatioX ;
        this.waterSplashTranslateRandomPosition = songkranWaterSplashTranslateRandomPosition ;
        this.waterSplashScaleTranslateDuration = songkranWaterSplashScaleTranslateDuration ;
        this.waterSplashFadeTo = songkranWaterSplashFadeTo ;
        this.waterSplashDelayBeforeFadeDuration = songkranWaterSplashDelayFadeDuration ;
        this.waterSplashTotalAnimationDuration = songkranWaterSplashTotalAnimationDuration ;

    }

    @Override
    public void setImageLogo(ImageView imageAnimationLogo) {

    }
    /**
     * Reads songkran_keyword.json through Utils; empty content or a Gson parse error (its stack
     * trace is printed) leaves an empty list, so the effect then has no keywords. Because the raw
     * ArrayList.class is passed, Gson picks default element types: JSON strings become String,
     * numbers Double.
     */
    private static List<String> loadSongkranEffectKeyword(Context context) {
        String songkranEffectKeyword  = Utils.loadContentFromFile(context,"songkran_keyword.json");
        List<String> keywordList = new ArrayList<>();
        Gson mJsonToObject = new Gson();

        if (!songkranEffectKeyword.isEmpty()) {
            try {
                keywordList = mJsonToObject.fromJson(songkranEffectKeyword, ArrayList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return keywordList;
    }
    /**
     * Returns a one-element list holding a single decoded drawable resource.
     */
    private static List<Bitmap> loadSongkranSecondGhostParticleImage(Context context) {

        List<Bitmap> listImage = new ArrayList<>();

        listImage.add(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pee2));


        return listImage;
    }

    /*
            Water gun animation
     */
    void addWaterGun() {
        // Gun height is half the parent height and width is that times the ratio; e.g. parent
        // height 800 gives 400 tall and (int)(400 * 0.737) = 294 wide.
        eventWatergunImage = new ImageView(context);
        parent.addView(eventWatergunImage);

        int eventWatergunImageSizeMinor = (int)(( parent.getHeight() /2 ) * waterGunAnimationDrawableRatioX);
        int eventWatergunImageSizeManjor = parent.getHeight() / 2 ;

        FrameLayout.LayoutParams stickerParam = new FrameLayout.LayoutParams(eventWatergunImageSizeMinor , eventWatergunImageSizeManjor);

        // Picks x uniformly in [200, width - 200); this needs the parent to be wider than 400 px
        // for that range to run left to right.
        float randomX = nextFloatBetween(200,(parent.getWidth() - 200));

        eventWatergunImage.setLayoutParams(stickerParam);

        int randomSpawnPosition = new Random().nextInt(waterGunRandomSpawnPositionBound * 2);
        eventWatergunImage.setX(randomX);
        // Places the top edge at the parent's bottom edge, so the gun starts just off-screen.
        eventWatergunImage.setY( parent.getHeight() );
        // The integer division truncates before conversion: width 1081 gives 540.0.
        float halfParentWidth =   parent.getWidth() / 2;
        System.out.println(halfParentWidth);
        System.out.println( parent.getWidth() );

        // Chooses frames by half: x at or left of the middle uses the left-facing drawable and
        // sets the flag false; x past the middle uses the right-facing one and sets it true. With
        // width 1080, x = 300 takes the left drawable.
        if(randomX <= halfParentWidth ){
            isWaterGunLeftSide = false;
            eventWatergunImage.setBackgroundResource(Utils.getResId(songkranWaterGunAnimationDrawable, R.drawable.class));
        }
        if(randomX > halfParentWidth){
            isWaterGunLeftSide = true;
            eventWatergunImage.setBackgroundResource(Utils.getResId("animation_songkran_watergun_right", R.drawable.class));
        }


        // The background must be a frame-animation drawable for this cast; if it is null, start
        // throws, and the catch prints the trace instead of ending the animation run.
        AnimationDrawable anim = (AnimationDrawable) eventWatergunImage.getBackground();
        try{
            anim.start();
        }catch (Exception e){
            e.printStackTrace();
        }


        // Target translation so the gun's bottom meets the parent's bottom; with height 800 and
        // gun 400 tall the top stops at 400. A single-value ObjectAnimator starts from the current
        // translation, so it rises from 800 to 400 over 500 ms.
        float endY =  parent.getHeight() - eventWatergunImageSizeManjor;

        ObjectAnimator translateUpY = ObjectAnimator.ofFloat(eventWatergunImage, View.TRANSLATION_Y, endY );
        AnimatorSet transalteUpSet = new AnimatorSet();
        transalteUpSet.playTogether(translateUpY);
        transalteUpSet.setDuration(waterGunScaleTranslateDuration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(transalteUpSet);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        animatorSet.start();
    }

    /**
     * Rocks the gun once: when the flag is true (right half) rotation runs 20° to 0°, otherwise
     * -20° to 0°, over waterGunFadeDuration (300 ms). It needs eventWatergunImage from a prior
     * addWaterGun.
     */
    public void playWaterGunShotAnimation(){


        AnimatorSet transalteSet = new AnimatorSet();

        transalteSet.setDuration(waterGunScaleTranslateDuration);



        if(isWaterGunLeftSide == true ){
            ObjectAnimator waterGunShot = ObjectAnimator.ofFloat(eventWatergunImage, View.ROTATION, songkranWaterGunTurnLeft);
            waterGunShot.setDuration(waterGunFadeDuration);
            AnimatorSet waterGunLeftSideSet = new AnimatorSet();
            waterGunLeftSideSet.playTogether(transalteSet, waterGunShot);
            waterGunLeftSideSet.start();
        }
        if(isWaterGunLeftSide == false ){
            ObjectAnimator waterGunShot = ObjectAnimator.ofFloat(eventWatergunImage, View.ROTATION, songkranWaterGunTurnRight);
            waterGunShot.setDuration(waterGunFadeDuration);
            AnimatorSet waterGunRightSideSet = new AnimatorSet();
            waterGunRightSideSet.playTogether(transalteSet, waterGunShot);
            waterGunRightSideSet.start();
        }


    }

    /**
     * Builds a new splash view on each call, sized like the gun but with ratio 0.936, and removes
     * it when its animation ends.
     */
    public void addWaterSplash() {
        ImageView eventSplashImage = new ImageView(context);
        parent.addView(eventSplashImage);

        int eventSplashImageSizeMinor = (int)(( parent.getHeight() /2 ) * waterSplashAnimationDrawableRatioX);
        int eventSplashImageSizeManjor = parent.getHeight() / 2 ;

        FrameLayout.LayoutParams stickerParam = new FrameLayout.LayoutParams(eventSplashImageSizeMinor , eventSplashImageSizeManjor);

        eventSplashImage.setLayoutParams(stickerParam);

        Random random = new Random();
        // With a bound of 1, nextInt(2) - 1 gives -1 or 0 px, so the splash starts almost exactly
        // centred. For width 1080 and height 800: splash 374 × 400, x = 540 - 187 + offset = 352
        // or 353, y = 400 - 200 = 200.
        int randomSpawnPosition = random.nextInt(waterSplashRandomSpawnPositionBound * 2 ) - waterSplashRandomSpawnPositionBound;
        eventSplashImage.setX((parent.getWidth() /2 - eventSplashImageSizeMinor /2 ) + randomSpawnPosition);
        eventSplashImage.setY((parent.getHeight() /2  - eventSplashImageSizeManjor /2 ));

        eventSplashImage.setBackgroundResource(Utils.getResId(waterSplashAnimationDrawable, R.drawable.class));
        AnimationDrawable anim = (AnimationDrawable) eventSplashImage.getBackground();
        try{
            anim.start();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Final scale in [0.6, 3.5); the scale runs from 0 so the splash grows out of nothing.
        float  eventSplashScale = nextFloatBetween(0.6f,3.5f);

        float[] waterSplashScale = {0.0f, eventSplashScale};

        // For a freshly added view left and top are still 0, so setX/setY stored the spawn point
        // in translation and getX returns it; the targets shift that point by nextInt(500) - 250,
        // i.e. -250 to 249 px on each axis.
        int translateRandomPositionX = ((int) eventSplashImage.getX() +  random.nextInt( waterSplashTranslateRandomPosition * 2)) - waterSplashTranslateRandomPosition;
        int translateRandomPositionY = ((int) eventSplashImage.getY() +  random.nextInt( waterSplashTranslateRandomPosition * 2)) - waterSplashTranslateRandomPosition;

        ObjectAnimator translateX = ObjectAnimator.ofFloat(eventSplashImage, View.TRANSLATION_X, translateRandomPositionX );
        ObjectAnimator translateY = ObjectAnimator.ofFloat(eventSplashImage, View.TRANSLATION_Y, translateRandomPositionY );

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(eventSplashImage, View.SCALE_X, waterSplashScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(eventSplashImage, View.SCALE_Y,  waterSplashScale);

        AnimatorSet transalteSet = new AnimatorSet();
        transalteSet.playTogether(translateX, translateY, scaleX , scaleY );
        transalteSet.setDuration(waterSplashScaleTranslateDuration);

        // After the 400 ms grow-and-move, the splash fades to alpha 0 and drops 50 px further over
        // 400 ms, so the set ends at 800 ms and the listener detaches the view.
        ObjectAnimator fadeAnimate = ObjectAnimator.ofFloat(eventSplashImage, View.ALPHA, waterSplashFadeTo);
        fadeAnimate.setDuration( 400 );
        fadeAnimate.setStartDelay(waterSplashDelayBeforeFadeDuration);


        ObjectAnimator translateDown = ObjectAnimator.ofFloat(eventSplashImage, View.TRANSLATION_Y, translateRandomPositionY + 50  );
        translateDown.setDuration( 400 );
        translateDown.setStartDelay(waterSplashDelayBeforeFadeDuration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(transalteSet  ,fadeAnimate , translateDown );

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parent.removeView(eventSplashImage);

            }
        });
        animatorSet.start();
    }

    /**
     * nextFloat lies in [0, 1), so the result lies in [min, max); e.g. (0.6, 3.5) with 0.5 gives
     * 0.5 * 2.9 + 0.6 = 2.05.
     */
    public static float nextFloatBetween(float min, float max) {
        return new Random().nextFloat() * (max - min) + min;
    }

    /*
        this  method is used to run alphabet animation
    */
    @Override
    public void startTypingAnimation() {

        // Only while no logo and gun set is active: builds the logo centred, sized half the parent
        // height tall and 1.55 times that wide (800 → 400 × 620), then adds the gun.
        if(statusAnimation == true) {
            ImageView eventImage = new ImageView(context);
            parent.addView(eventImage);

            int eventImageSizeMinor = (int) ((this.parent.getHeight() / 2) * animationDrawableRatioX);
            int eventImageSizeManjor = this.parent.getHeight() / 2;

            FrameLayout.LayoutParams stickerParam = new FrameLayout.LayoutParams(eventImageSizeMinor, eventImageSizeManjor);

            eventImage.setLayoutParams(stickerParam);

            Random random = new Random();
            int randomSpawnPosition = random.nextInt(randomSpawnPositionBound * 2);
            eventImage.setX((this.parent.getWidth() / 2 - eventImageSizeMinor / 2));
            eventImage.setY((this.parent.getHeight() / 2 - eventImageSizeManjor / 2));

            eventImage.setBackgroundResource(Utils.getResId(animationDrawable, R.drawable.class));

            AnimationDrawable anim = (AnimationDrawable) eventImage.getBackground();


            try {
                anim.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With translateRandomPosition 1 the offset is -1 or 0 px, so the logo stays
            // essentially centred while it scales.
            int translateRandomPositionX = ((int) eventImage.getX() + random.nextInt(translateRandomPosition * 2)) - translateRandomPosition;
            int translateRandomPositionY = ((int) eventImage.getY() + random.nextInt(translateRandomPosition * 2)) - translateRandomPosition;

            ObjectAnimator translateX = ObjectAnimator.ofFloat(eventImage, View.TRANSLATION_X, translateRandomPositionX);
            ObjectAnimator translateY = ObjectAnimator.ofFloat(eventImage, View.TRANSLATION_Y, translateRandomPositionY);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(eventImage, View.SCALE_X, scaleTo);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(eventImage, View.SCALE_Y, scaleTo);

            AnimatorSet transalteSet = new AnimatorSet();
            transalteSet.playTogether(translateX, translateY, scaleX, scaleY);
            transalteSet.setDuration(scaleTranslateDuration);

            // The fade starts after delayBeforeFadeDuration (4000 ms), right as the keyframe scale
            // ends, and lasts 500 ms, so the logo is removed at about 4500 ms.
            ObjectAnimator fadeAnimate = ObjectAnimator.ofFloat(eventImage, View.ALPHA, fadeTo);
            fadeAnimate.setDuration(fadeDuration);
            fadeAnimate.setStartDelay(delayBeforeFadeDuration);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(transalteSet, fadeAnimate);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    parent.removeView(eventImage);
                    stopTypingAnimation();


                }
            });
            animatorSet.start();
            addWaterGun();
        }

        // Runs on every call, even while the gun is already up, so each trigger adds a splash and
        // rocks the current gun.
        addWaterSplash();
        playWaterGunShotAnimation();
        // Stays false until animationDown finishes, so calls in between add no second logo or gun.
        statusAnimation = false;


        // Cancelling the pending runnable before posting a new one makes the slide-down fire 3000
        // ms after the most recent call rather than after the first.
        if (waterGunAnimationHandler != null) {
            waterGunAnimationHandler.removeCallbacks(waterGunAnimationRunnable);
            waterGunAnimationHandler = null;
        }
        waterGunAnimationRunnable = new Runnable() {
            @Override
            public void run() {

                animationDown();
            }
        };
        // Posting to the main looper runs animationDown on the UI thread, where the view changes
        // must happen.
        waterGunAnimationHandler = new Handler(Looper.getMainLooper());
        waterGunAnimationHandler.postDelayed(waterGunAnimationRunnable, 3000);

    }
    /**
     * Starts true so the first call spawns the logo and gun; false while they are active;
     * animationDown sets it true again.
     */
    boolean statusAnimation = true;
    public void animationDown(){

        // Animates translation to the full parent height, putting the gun's top edge at the bottom
        // edge (fully off-screen) over 500 ms, then detaches it and reopens statusAnimation for
        // the next logo and gun.
        float endY =  parent.getHeight()  ;

        ObjectAnimator translateUpY = ObjectAnimator.ofFloat(eventWatergunImage, View.TRANSLATION_Y, endY );
        AnimatorSet transalteUpSet = new AnimatorSet();
        transalteUpSet.playTogether(translateUpY);
        transalteUpSet.setDuration(waterGunScaleTranslateDuration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(transalteUpSet );

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parent.removeView(eventWatergunImage);
                statusAnimation = true;
            }
        });

        animatorSet.start();

    }
    /**
     * Set by addWaterGun: true when the gun spawned on the right half, false on the left; selects
     * the rotation angles.
     */
    boolean isWaterGunLeftSide = true;
    @Override
    public void stopTypingAnimation() {

    }

    /**
     * Uses no particle system; returns null, matching useParticleInApp = false.
     */
    @Override
    public ConfettiManager prepareParticle() {
        return null;
    }

    /*
        this code is for handle animation when user clicked
    */
    @Override
    public AnimatorSet runClickAnimation(){
        // No click animation; returns null.
        return null;
    }

    //constants for songkran animation
    private static final String songkranLogoDrawable = "animation_songkran_logo";
    private static final int songkranLogoSpawnRandomPositionBound = 1;
    private static final int songkranLogoTranslateRandomPosition = 1;
    private static final float songkranLogoFadeTo = 0f;

    private static final long songkranLogoFadeDuration = 500;
    /**
     * Duration of the logo's move and keyframe scale; it equals the fade delay so the fade follows
     * the scale.
     */
    private static final long songkranLogoScaleTranslateDuration = 4000;
    private static final double songkranLogoDrawableRatioX = 1.55;
    private static final long songkranLogoDelayFadeDuration = 4000;
    /**
     * Nine keyframes spread evenly over 4000 ms, i.e. 500 ms per step: grows from 0 to 2.0, dips
     * to 0.8 and 0.5, bounces between 1.5 and 1, and ends at 1.2.
     */
    private static final float[] songkranLogoScale = new float[]{0.0f, 2.0f ,0.8F ,0.5F ,1.5F ,1F ,1.5F  ,1F ,1.2f};

    private static final String songkranWaterGunAnimationDrawable ="animation_songkran_watergun_left";
    private static final String songkranWaterSplashAnimationDrawable ="animation_songkran_splash";
    private static final int songkranWaterGunSpawnRandomPositionBound = 300;
    private static final int songkranWaterGunTranslateRandomPosition = 300;
    /**
     * Width-to-height ratio applied to the half-parent-height gun size.
     */
    private static final double songkranWaterGunAnimationDrawableRatioX = 0.737 ;
    private static final float[] songkranWaterGunScale = new float[]{0.6F,0.8F };
    /**
     * Rotation keyframes for the shot: the gun tips 20° one way (or -20° for the other set) and
     * returns to upright.
     */
    private static final float[] songkranWaterGunShotAngleLeft = new float[]{20F,0F };
    private static final float[] songkranWaterGunShotAngleRight = new float[]{-20F,0F };
    /**
     * Used for both the gun's slide up in addWaterGun and its slide down in animationDown.
     */
    private static final long songkranWaterGunScaleTranslateDuration = 500;
    private static final long songkranWaterGunDelayFadeDuration = 700 ;
    /**
     * Used as the rotation duration in playWaterGunShotAnimation.
     */
    private static final long songkranWaterGunFadeDuration = 300 ;

    private static final double songkranWaterSplashAnimationDrawableRatioX = 0.936 ;
    private static final int songkranWaterSplashSpawnRandomPositionBound = 1;
    /**
     * Maximum splash drift in px on each axis.
     */
    private static final int songkranWaterSplashTranslateRandomPosition = 250;
    private static final long songkranWaterSplashScaleTranslateDuration = 400 ;
    private static final long songkranWaterSplashGoneDuration = 400;
    private static final float songkranWaterSplashFadeTo = 0f;
    /**
     * The splash fade and drop begin after this delay, just as the 400 ms grow ends.
     */
    private static final long songkranWaterSplashDelayFadeDuration = 400 ;
    private static final long songkranWaterSplashTotalAnimationDuration = 800 ;

    private static final boolean canClickableEffect = true;
    private static final boolean useParticleInApp = false;
    private static final boolean songkranWaterSplashClickableEffect = true;
    private static final boolean songkranWaterGunClickableEffect = true;

}
