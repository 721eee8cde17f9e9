/*
 * Configures the base class for a Halloween effect: a bat frame animation for click and app modes,
 * a bouncing logo that then fades, and a stream of particles rising from the bottom edge. Static
 * constants supply every value, and the constructor copies them into the inherited fields. It must
 * finish before any run method or startAnimation reads those fields. Trigger keywords come from a
 * JSON file, and the particle images are eight decoded drawables.
 */
package com.veldaro.eventanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettiView;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.google.gson.Gson;
import com.veldaro.helper.Utils;
import com.veldaro.manager.ParticleManager;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class HalloweenAnimation extends EventAnimation {

    private static final boolean canClickableEffect = true;
    private static final boolean useParticleInApp = false;
    private static final String halloweenLogoDrawable = "halloween_logo";
    /**
     * Six keyframes spread evenly over 1500 ms give 300 ms per step, going 0, 2, 0.5, 1, 1.5 and
     * ending at normal size; after that the logo fades to 0 over 1000 ms.
     */
    private static final float[] halloweenLogoScale = {0, 2f, 0.5f, 1f, 1.5f, 1f};

    private static final long halloweenLogoScaleDuration = 1500;

    private static final float halloweenLogoFadeTo = 0f;
    private static final long halloweenLogoFadeDuration = 1000;

    //click mode
    private static final String batAnimationDrawable = "animation_bat";
    /**
     * Width-to-height ratio of the bat frames; a 300-pixel-tall view becomes 399 wide.
     */
    private static final double batAnimationDrawableRatioX = 1.33;
    /**
     * Bats spawn within about 100 pixels either side of the centre and move up to about 500 pixels
     * in each axis.
     */
    private static final int batSpawnRandomPositionBound = 100;
    private static final int batTranslateRandomPosition = 500;
    /**
     * The bat grows from 0.2 to 0.8 during the 2000 ms move, and its fade runs from 700 to 1500
     * ms.
     */
    private static final float[] batScale = {0.2f, 0.80f};
    private static final long batScaleTranslateDuration = 2000;
    private static final float batFadeTo = 0f;
    private static final long batDelayFadeDuration = 500;
    private static final long batFadeDuration = 800;

    //app mode
    private static final int app_batSpawnRandomPositionBound = 50;
    private static final int app_batTranslateRandomPosition = 300;
    private static final float[] app_batScale = {0.05f, 0.27f};
    private static final long app_batScaleTranslateDuration = 4000;
    private static final float app_batFadeTo = 0f;
    private static final long app_batDelayBeforeFadeDuration = 500;
    private static final long app_batFadeDuration = 800;

    //particle properties
    private static final long ghostParticleDuration = 2500;
    private static final float ghostParticleRate = 2.0f;
    private static final int ghostParticleInitialSpawn = 1;
    private static final float ghostParticleVelocityX = 0.0f, ghostParticleVelocityY = -300.0f;
    private static final float ghostParticleVelocityXDeviation = 0.0f, ghostParticleVelocityYDeviation = 0.0f;


    private boolean showLogo;

    /**
     * Runs on the calling thread, where it reads the keyword file and decodes eight bitmaps before
     * copying each constant group into the base fields.
     */
    public HalloweenAnimation(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        this.triggerKeyWord = loadHalloweenEffectKeyword(context);

        this.appUseParticle = useParticleInApp;
        this.hasTypeAnimation = true;

        this.particleList = loadHalloweenSecondGhostParticleImage(context);
        this.particleDuration = ghostParticleDuration;
        this.particleRate = ghostParticleRate;
        this.particleInitialSpawn = ghostParticleInitialSpawn;
        this.particleVelocityX = ghostParticleVelocityX;
        this.particleVelocityY = ghostParticleVelocityY;
        this.particleVelocityXDeviation = ghostParticleVelocityXDeviation;
        this.particleVelocityYDeviation = ghostParticleVelocityYDeviation;

        this.logoScale = halloweenLogoScale;
        this.logoScaleDuration = halloweenLogoScaleDuration;
        this.logoFadeTo = halloweenLogoFadeTo;
        this.logoFadeDuration = halloweenLogoFadeDuration;

        this.animationDrawable = batAnimationDrawable;
        this.animationDrawableRatioX = batAnimationDrawableRatioX;
        this.randomSpawnPositionBound = batSpawnRandomPositionBound;
        this.translateRandomPosition = batTranslateRandomPosition;
        this.scaleTo = batScale;
        this.scaleTranslateDuration = batScaleTranslateDuration;
        this.fadeTo = batFadeTo;
        this.delayBeforeFadeDuration = batDelayFadeDuration;
        this.fadeDuration = batFadeDuration;

        this.appRandomSpawnPositionBound = app_batSpawnRandomPositionBound;
        this.appTranslateRandomPosition = app_batTranslateRandomPosition;
        this.appScaleTo = app_batScale;
        this.appScaleTranslateDuration = app_batScaleTranslateDuration;
        this.appFadeTo = app_batFadeTo;
        this.appDelayBeforeFadeDuration = app_batDelayBeforeFadeDuration;
        this.appFadeDuration = app_batFadeDuration;
    }


    /**
     * Returns an empty list when the file content is empty or parsing throws, because keywords is
     * replaced only by a successful parse; Gson given ArrayList.class builds a raw list whose
     * element types follow the JSON values.
     */
    private static List<String> loadHalloweenEffectKeyword(Context context) {
        List<String> keywords = new ArrayList<>();
        String stringFromFile = Utils.loadContentFromFile(context, "halloween_keyword.json");
        Gson gson = new Gson();
        if (!stringFromFile.isEmpty())
            try {
                keywords = (List<String>) gson.fromJson(stringFromFile, ArrayList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return keywords;
    }

    /**
     * Decodes the eight drawables in a fixed order; the list is passed to ParticleManager and is
     * where it picks its particle images.
     */
    private static List<Bitmap> loadHalloweenSecondGhostParticleImage(Context context) {
        List<Bitmap> secondList = new ArrayList<>();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pee1);
        secondList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pee2);
        secondList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pee3);
        secondList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pee4);
        secondList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pee5);
        secondList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pee6);
        secondList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pee7);
        secondList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pee8);
        secondList.add(bitmap);
        return secondList;
    }


    @Override
    public void setImageLogo(ImageView imageViewAnimationLogo) {
        imageViewAnimationLogo.setImageDrawable(
                context.getDrawable(Utils.getResId(halloweenLogoDrawable, R.drawable.class)));
    }


    @Override
    public ConfettiManager prepareParticle() {
        ParticleManager particleManager = new ParticleManager(context, particleList);
        ConfettoGenerator confettoGenerator = particleManager.constructConfettoGenerator();
        // Both y values equal the parent height and the x values are inset 30 pixels from each
        // side, so the source lies along the bottom edge and the upward velocity carries particles
        // into view.
        ConfettiSource secondConfettiSource = ParticleManager.generateConfettiSource(30, parent.getHeight(),
                parent.getWidth() - 30, parent.getHeight());
        ConfettiView confettiView = ConfettiView.newInstance(context);
        // Tagged so removeAllAnimationView fades and removes the particle layer as well.
        confettiView.setContentDescription("ImageViewAnimation");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, parent.getHeight());
        confettiView.setLayoutParams(params);
        return particleManager.getConfettiManger(confettoGenerator, secondConfettiSource,
                parent, confettiView, particleDuration, particleRate, particleInitialSpawn,
                particleVelocityX, particleVelocityY, particleVelocityXDeviation, particleVelocityYDeviation);

    }


}
