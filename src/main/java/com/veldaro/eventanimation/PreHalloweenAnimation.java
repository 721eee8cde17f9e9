/*
 * Configures a Halloween-themed EventAnimation that emits rising ghost particles. The constructor
 * copies this class's constants into inherited fields, decodes eight ghost bitmaps and reads the
 * trigger keywords from a bundled JSON file. prepareParticle later turns those fields into a
 * ConfettiManager that spawns ghosts along the parent's bottom edge. The constructor must run
 * first, because prepareParticle reads particleList and the particle fields it sets. The bat
 * constants fill a separate group of animation fields, each with an app-prefixed twin.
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

public class PreHalloweenAnimation extends EventAnimation {


    /**
     * The app_bat constants feed the app-prefixed fields in the constructor. Compared with their
     * bat counterparts, they use a smaller scale range (0.05 to 0.27 against 0.2 to 0.8) and twice
     * the scale-and-translate time (4000 against 2000 ms).
     */
    private final static long app_batFadeDuration = 800;
    private final static long app_batDelayBeforeFadeDuration = 500;
    private final static int app_batTranslateRandomPosition = 300;
    private final static long app_batScaleTranslateDuration = 4000;
    private final static float[] app_batScale = new float[]{0.05f, 0.27f};
    private final static float app_batFadeTo = 0f;
    private final static long batDelayFadeDuration = 500;
    private final static int batSpawnRandomPositionBound = 100;
    private final static int app_batSpawnRandomPositionBound = 50;
    private final static int batTranslateRandomPosition = 500;
    /**
     * A negative Y velocity moves particles up the screen, because Android's Y axis grows
     * downwards. Zero X velocity and zero deviations make every ghost rise straight up at the same
     * speed.
     */
    private static final float ghostParticleVelocityY = -300;
    private static final float ghostParticleVelocityX = 0.0f;
    private static final float ghostParticleVelocityYDeviation = 0f;
    private static final float ghostParticleVelocityXDeviation = 0f;
    private static final long ghostParticleDuration = 2500L;
    private static final float ghostParticleRate = 2f;
    private static final int ghostParticleInitialSpawn = 1;
    private static final boolean canClickableEffect = true;
    private static final boolean useParticleInApp = false;
    private static final double batAnimationDrawableRatioX = 1.33;
    private static final long batFadeDuration = 800;
    private static final float[] batScale = new float[]{0.2f, 0.8f};
    private static final long batScaleTranslateDuration = 2000;
    private static final float batFadeTo = 0f;
    private static final String batAnimationDrawable = "animation_bat";
    private boolean showLogo;


    public PreHalloweenAnimation(Context context, ViewGroup parent) {

        this.context = context;
        this.parent = parent;
        // Keywords are read once per instance. A malformed file leaves an empty list instead of
        // failing construction.
        this.triggerKeyWord = loadHalloweenEffectKeyword(context);
        this.appUseParticle = useParticleInApp;
        this.hasTypeAnimation = true;
        // All eight ghost images are decoded here, so every new instance decodes them again.
        this.particleList = loadPreHalloweenFirstGhostParticleImage(context);
        this.particleDuration = ghostParticleDuration;
        this.particleRate = ghostParticleRate;
        this.particleInitialSpawn = ghostParticleInitialSpawn;
        this.particleVelocityX = ghostParticleVelocityX;
        this.particleVelocityY = ghostParticleVelocityY;
        this.particleVelocityXDeviation = ghostParticleVelocityXDeviation;
        this.particleVelocityYDeviation = ghostParticleVelocityYDeviation;

        // From here on the constructor fills the bat drawable-animation fields, first the plain
        // ones and then their app-prefixed twins from the app_bat constants.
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

    @Override
    public ConfettiManager prepareParticle() {
        // Each call creates a new ParticleManager, generator and ConfettiView over the same shared
        // bitmap list.
        ParticleManager particleMgr = new ParticleManager(context, particleList);
        ConfettoGenerator generator = particleMgr.constructConfettoGenerator();
        // Ghosts spawn along the bottom edge and float upwards
        ConfettiSource source = ParticleManager.generateConfettiSource(
                30,
                parent.getHeight(),
                parent.getWidth()-30,
                parent.getHeight()
        );
        // The source set just above is inset 30 px from each side. On a 1080 px wide parent,
        // ghosts start between x = 30 and x = 1050, at a y equal to the parent's height.
        ConfettiView confettiView = ConfettiView.newInstance(context);
        confettiView.setContentDescription("ImageViewAnimation");
        // The height is fixed to the parent's current height, so this needs a laid-out parent.
        // Before layout, getHeight returns 0, and both the view height and the spawn line collapse
        // to y = 0.
        confettiView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()));
        // Hands the generator, source and view to the manager together with the ghost settings the
        // constructor copied into the particle fields.
        ConfettiManager manager = particleMgr.getConfettiManger(generator, source, parent, confettiView, particleDuration,
                particleRate, particleInitialSpawn, particleVelocityX, particleVelocityY,
                particleVelocityXDeviation, particleVelocityYDeviation);

        return manager;
    }


    /**
     * Decodes ghost1 through ghost8 from the app resources; the list keeps that order.
     */
    private static List<Bitmap> loadPreHalloweenFirstGhostParticleImage(Context context) {
        List<Bitmap> particleList = new ArrayList<>();
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ghost1));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ghost2));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ghost3));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ghost4));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ghost5));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ghost6));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ghost7));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ghost8));
        return particleList;
    }

    /**
     * Reads halloween_keyword.json through Utils and parses it with Gson into a raw ArrayList, so
     * the file is expected to hold a JSON array of strings.
     */
    private static List<String> loadHalloweenEffectKeyword(Context context) {
        String keywordString = Utils.loadContentFromFile(context, "halloween_keyword.json");
        List<String> keywordArray = new ArrayList<>();
        Gson gson = new Gson();
        // An empty file skips parsing. Any exception Gson throws is printed, and the empty list
        // created above is returned unchanged.
        if (!keywordString.isEmpty()) {
            try {
                keywordArray = gson.fromJson(keywordString, ArrayList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return keywordArray;
    }

    @Override
    public void setImageLogo(ImageView imageAnimationLogo) {

    }

}
