/*
 * Abstract base for seasonal effects: subclasses fill the protected tuning fields in their
 * constructors, and the builders here read those fields. runClickAnimation and runAppAnimation
 * each add a temporary ImageView playing a frame animation to parent. Each returns an unstarted
 * AnimatorSet that moves, scales and fades that view, then removes it when the set ends.
 * runLogoAnimation scales and fades a logo view the caller owns. Particle effects go through one
 * ConfettiManager field that is shared by startAnimation, stopAnimation and terminateAnimation and
 * is created lazily by the subclass's prepareParticle. Every view added here is tagged
 * "ImageViewAnimation" so removeAllAnimationView can find it.
 */
package com.veldaro.eventanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.jinatonic.confetti.ConfettiManager;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class EventAnimation {

    /**
     * Null means nothing is running or the effect was stopped; startAnimation then builds a fresh
     * manager through prepareParticle.
     */
    protected ConfettiManager confettiManager;

    public ConfettiManager getConfettiManager() {
        return confettiManager;
    }

    public void setConfettiManager(ConfettiManager confettiManager) {
        this.confettiManager = confettiManager;
    }

    protected Context context;
    protected ViewGroup parent;
    /**
     * HalloweenAnimation fills this from a JSON file; JasmineAnimation and LeafAnimation leave it
     * null.
     */
    public List<String> triggerKeyWord;
    /**
     * Set by each subclass constructor; nothing in this class reads either flag.
     */
    public boolean appUseParticle;
    public boolean hasTypeAnimation;
    /**
     * Empty default hooks that do nothing unless a subclass overrides them.
     */
    public void startTypingAnimation() {

    }
    public void stopTypingAnimation() {

    }

    //click animation property
    protected long delayBeforeFadeDuration, fadeDuration, scaleTranslateDuration;
    protected float fadeTo;
    /**
     * Keyframe values applied to both scale axes in runClickAnimation.
     */
    protected float[] scaleTo;
    protected double animationDrawableRatioX;
    protected String animationDrawable;
    /**
     * Must be at least 1, because nextInt(2 * bound) needs a positive bound; the spawn offset then
     * falls in [-bound, bound - 1].
     */
    protected int randomSpawnPositionBound;
    protected int translateRandomPosition;
    /**
     * Bitmaps that prepareParticle hands to ParticleManager.
     */
    protected List<Bitmap> particleList;
    protected long particleDuration;
    protected float particleRate;
    protected int particleInitialSpawn;
    protected float particleVelocityX, particleVelocityY;
    protected float particleVelocityXDeviation, particleVelocityYDeviation;


    /**
     * Adds the view to parent straight away but does not start the returned set, so the caller
     * must call start(); only the set's end listener or removeAllAnimationView takes the view out
     * again.
     */
    public AnimatorSet runClickAnimation() {
        final ImageView imageAnimation = new ImageView(context);
        // Tag that removeAllAnimationView searches for.
        imageAnimation.setContentDescription("ImageViewAnimation");
        parent.addView(imageAnimation);
        // The view is half the parent's height tall and that height times the ratio wide; a parent
        // 600 high with ratio 1.33 gives 300 by (int)(300 * 1.33) = 399, and a parent not yet laid
        // out gives zero size.
        int animationWidth = (int) ((parent.getHeight()/2) * animationDrawableRatioX);
        int animationHeight = parent.getHeight()/2 ;
        imageAnimation.setLayoutParams(new FrameLayout.LayoutParams(animationWidth, animationHeight));
        Random rand = new Random();
        // Random tilt in [-20, 19] degrees.
        imageAnimation.setRotation(rand.nextInt(40)-20);
        int spawnRandomX = rand.nextInt(randomSpawnPositionBound*2) - randomSpawnPositionBound;
        imageAnimation.setX(parent.getWidth() / 2 - animationWidth / 2 + spawnRandomX);
        imageAnimation.setY(parent.getHeight() / 2 - animationHeight / 2);
        int resId = Utils.getResId(animationDrawable, R.drawable.class);
        imageAnimation.setBackgroundResource(resId);
        // The named resource must be an animation list, or this cast throws; only start() is
        // inside the try.
        final AnimationDrawable drawable = (AnimationDrawable) imageAnimation.getBackground();
        try {
            drawable.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Targets are the current position plus a random offset in [-translateRandomPosition,
        // translateRandomPosition - 1]; a single-value ObjectAnimator animates from the current
        // translation to that value.
        int destinationPlusX = (int) imageAnimation.getX() + rand.nextInt(translateRandomPosition * 2) - translateRandomPosition;
        int destinationMinusY = (int) imageAnimation.getY() + rand.nextInt(translateRandomPosition * 2) - translateRandomPosition;

        final ObjectAnimator translateAnimationX = ObjectAnimator.ofFloat(imageAnimation, View.TRANSLATION_X, destinationPlusX);
        final ObjectAnimator translateAnimationY = ObjectAnimator.ofFloat(imageAnimation, View.TRANSLATION_Y, destinationMinusY);
        // When scaleTo has more than one value, the values play as evenly spaced keyframes over
        // scaleTranslateDuration.
        final ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(imageAnimation, View.SCALE_X, scaleTo);
        final ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(imageAnimation, View.SCALE_Y, scaleTo);
        AnimatorSet translateSet = new AnimatorSet();
        translateSet.playTogether(translateAnimationX, translateAnimationY, scaleAnimationX, scaleAnimationY);
        translateSet.setDuration(scaleTranslateDuration);

        ObjectAnimator fadeOutAnimatorX = ObjectAnimator.ofFloat(imageAnimation, View.ALPHA, fadeTo);
        fadeOutAnimatorX.setDuration(fadeDuration);
        // The delay places the fade so that it ends delayBeforeFadeDuration before the move ends;
        // with 2000, 800 and 500 the fade runs from 700 to 1500 ms.
        fadeOutAnimatorX.setStartDelay(scaleTranslateDuration - fadeDuration - delayBeforeFadeDuration);
        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(translateSet, fadeOutAnimatorX);
        // Removes the temporary view when the whole set ends; AnimatorSet also calls
        // onAnimationEnd after cancel().
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parent.removeView(imageAnimation);
            }
        });
        return animation;
    }


    //logo animation property
    public abstract void setImageLogo(ImageView imageViewAnimationLogo);
    protected float logoFadeTo;
    protected float[] logoScale;
    protected long logoScaleDuration, logoFadeDuration;
    /**
     * Plays the scale keyframes and then the fade, one after the other, on the caller's view; the
     * returned set is not started here.
     */
    public AnimatorSet runLogoAnimation(final ImageView imageAnimationLogo) {
        AnimatorSet logoScaleAnimation = new AnimatorSet();
        final ObjectAnimator logoScaleAnimationX = ObjectAnimator.ofFloat(imageAnimationLogo, View.SCALE_X, logoScale);
        final ObjectAnimator logoScaleAnimationY = ObjectAnimator.ofFloat(imageAnimationLogo, View.SCALE_Y, logoScale);
        logoScaleAnimation.playTogether(logoScaleAnimationX, logoScaleAnimationY);
        logoScaleAnimation.setDuration(logoScaleDuration);

        ObjectAnimator logoFadeAnimationX = ObjectAnimator.ofFloat(imageAnimationLogo, View.ALPHA, logoFadeTo);
        logoFadeAnimationX.setDuration(logoFadeDuration);

        AnimatorSet animation = new AnimatorSet();
        animation.playSequentially(logoScaleAnimation, logoFadeAnimationX);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hides the view and restores full alpha, so the logo is opaque the next time the
                // caller makes it visible and runs this again.
                imageAnimationLogo.setVisibility(View.GONE);
                imageAnimationLogo.setAlpha(1f);

            }
        });
        return animation;
    }

    public static boolean shouldShowImageLogo(Context context) {
        // Reads the "ShowLogoAnimation" preference, which counts as true when it has never been
        // set.
        return AppPreferences.defaultPreferences(context).getBoolean("ShowLogoAnimation", true);
    }


    //app mode animation property
    protected int appRandomSpawnPositionBound;
    protected int appTranslateRandomPosition;
    protected float[] appScaleTo;
    protected long appScaleTranslateDuration;
    protected float appFadeTo;
    protected long appDelayBeforeFadeDuration, appFadeDuration;

    /**
     * Works the same way as runClickAnimation but uses the app-mode fields and ConstraintLayout
     * params, and starts the view near the bottom of the parent.
     */
    public AnimatorSet runAppAnimation() {
        final ImageView imageAnimation = new ImageView(context);
        imageAnimation.setContentDescription("ImageViewAnimation");
        parent.addView(imageAnimation);
        int resId = Utils.getResId(animationDrawable, R.drawable.class);
        imageAnimation.setBackgroundResource(resId);
        int animationWidth = (int) ((parent.getHeight()/2) * animationDrawableRatioX);
        int animationHeight = parent.getHeight()/2 ;
        imageAnimation.setLayoutParams(new ConstraintLayout.LayoutParams(animationWidth, animationHeight));
        // With a parent 600 high, the view is 300 tall and starts at y = 600 - 150 + 200 = 650,
        // past the bottom edge.
        int startPositionPlusY = 200;
        imageAnimation.setY( parent.getHeight() - animationHeight/2 + startPositionPlusY);
        Random rand = new Random();
        int spawnRandomX = rand.nextInt(appRandomSpawnPositionBound*2) - appRandomSpawnPositionBound;
        imageAnimation.setX(parent.getWidth() / 2 - animationWidth / 2 + spawnRandomX);
        int rot = rand.nextInt(40)-20;
        imageAnimation.setRotation(rot);
        final AnimationDrawable drawable = (AnimationDrawable) imageAnimation.getBackground();
        try {
            drawable.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int multiplyTranslate = appTranslateRandomPosition;
        // These are absolute translation targets, not offsets from the start position: X in [-T, T
        // - 1] and Y in [100, 2T + 99], so T = 300 gives Y in [100, 699].
        int destinationPlusX = rand.nextInt(multiplyTranslate * 2) - multiplyTranslate;
        int destinationMinusY = rand.nextInt(multiplyTranslate * 2) + 100;

        final ObjectAnimator translateAnimationX = ObjectAnimator.ofFloat(imageAnimation, View.TRANSLATION_X, (destinationPlusX) );
        final ObjectAnimator translateAnimationY = ObjectAnimator.ofFloat(imageAnimation, View.TRANSLATION_Y, (destinationMinusY) );
        final ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(imageAnimation, View.SCALE_X, appScaleTo);
        final ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(imageAnimation, View.SCALE_Y, appScaleTo);

        AnimatorSet translateSet = new AnimatorSet();
        translateSet.playTogether(translateAnimationX, translateAnimationY, scaleAnimationX, scaleAnimationY);
        translateSet.setDuration(appScaleTranslateDuration);

        ObjectAnimator fadeOutAnimatorX = ObjectAnimator.ofFloat(imageAnimation, View.ALPHA, appFadeTo);
        fadeOutAnimatorX.setDuration(appFadeDuration);
        // Same fade placement as in runClickAnimation; with 4000, 800 and 500 the fade runs from
        // 2700 to 3500 ms.
        fadeOutAnimatorX.setStartDelay(appScaleTranslateDuration - appFadeDuration - appDelayBeforeFadeDuration);
        AnimatorSet animation = new AnimatorSet();

        animation.playTogether(translateSet, fadeOutAnimatorX);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parent.removeView(imageAnimation);
            }
        });
        return animation;
    }

    /**
     * Finds every tagged descendant, including the confetti views that subclasses tag in
     * prepareParticle, and starts a separate 1000 ms fade to transparent for each, removing the
     * view when its fade ends.
     */
    public void removeAllAnimationView() {
        ArrayList<View> viewList = new ArrayList<>(0);
        parent.findViewsWithText(viewList, "ImageViewAnimation", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (final View view : viewList) {
            ObjectAnimator fadeOutAnimatorX = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
            fadeOutAnimatorX.setDuration(1000);
            AnimatorSet animation = new AnimatorSet();
            animation.play(fadeOutAnimatorX);
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    parent.removeView(view);
                }
            });
            animation.start();
        }
    }


    //particle animation property
    public abstract ConfettiManager prepareParticle();

    /**
     * Reuses the held manager if there is one, otherwise builds one through prepareParticle; a
     * null result leaves nothing running.
     */
    public void startAnimation() {
        if (confettiManager != null) {
            confettiManager.animate();
        } else {
            confettiManager = prepareParticle();
            if(confettiManager !=null)
                confettiManager.animate();
        }
    }

    public void stopAnimation() {
        if (confettiManager != null) {
            // A zero emission rate stops new particles, and clearing the field makes the next
            // startAnimation build a fresh manager.
            confettiManager.setEmissionRate(0);
            confettiManager = null;
        }
    }

    public void terminateAnimation(){
        try {
            // With no manager held, for example after stopAnimation, this call throws and the
            // catch only prints the stack trace.
            confettiManager.terminate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
