/*
 * Sets up a slow snowfall particle effect. The constructor copies the snow constants into
 * inherited particle fields and decodes two snowflake bitmaps. prepareParticle builds a
 * ConfettiManager that emits them from a band just above the parent's top edge. The type animation
 * is off, and appUseParticle is true.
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
import com.veldaro.manager.ParticleManager;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class SnowAnimation extends EventAnimation {

    private static final float snowParticleVelocityX = 0.0f;
    /**
     * The downward speed of 28 matches the X deviation of 28, so sideways drift can be as large as
     * the fall speed.
     */
    private static final float snowParticleVelocityY = 28;
    private static final float snowParticleVelocityXDeviation = 28;
    private static final float snowParticleVelocityYDeviation = 0;
    /**
     * Long.MAX_VALUE puts no practical time limit on the duration passed to the particle manager.
     */
    private static final long snowParticleDuration = Long.MAX_VALUE;
    private static final float snowParticleRate = 1.5f;
    private static final int snowParticleInitialSpawn = 1;
    private static final boolean canClickableEffect = false;
    private static final boolean useParticleInApp = true;

    public SnowAnimation(Context context, ViewGroup parent) {

        this.context = context;
        this.parent = parent;
        this.appUseParticle = useParticleInApp;
        this.hasTypeAnimation = false;
        this.particleDuration = snowParticleDuration;
        this.particleRate = snowParticleRate;
        this.particleInitialSpawn = snowParticleInitialSpawn;
        this.particleVelocityX = snowParticleVelocityX;
        this.particleVelocityY = snowParticleVelocityY;
        this.particleVelocityXDeviation = snowParticleVelocityXDeviation;
        this.particleVelocityYDeviation = snowParticleVelocityYDeviation;
        // Loaded after context is assigned, since the loader reads this.context.
        this.particleList = loadSnowParticleImage(this.context);
    }


    @Override
    public ConfettiManager prepareParticle() {
        // Every call creates a fresh ParticleManager, generator and ConfettiView.
        ParticleManager particleMgr = new ParticleManager(context, particleList);
        ConfettoGenerator generator = particleMgr.constructConfettoGenerator();
        // Snowflakes spawn just above the top edge and fall downwards
        ConfettiSource source = ParticleManager.generateConfettiSource(
                0,
                -100,
                parent.getWidth(),
                0
        );
        ConfettiView confettiView = ConfettiView.newInstance(context);
        confettiView.setContentDescription("ImageViewAnimation");
        // The height comes from the parent when this runs, so calling it before layout gives a
        // zero-height view.
        confettiView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()));
        // Passes the snow settings the constructor stored in the particle fields.
        ConfettiManager manager = particleMgr.getConfettiManger(generator, source, parent, confettiView, particleDuration,
                particleRate, particleInitialSpawn, particleVelocityX, particleVelocityY,
                particleVelocityXDeviation, particleVelocityYDeviation);

        return manager;
    }

    /**
     * Decodes only snow1 and snow2, so the generator can pick from just two flake images.
     */
    private static List<Bitmap> loadSnowParticleImage(Context context) {
        List<Bitmap> particleList = new ArrayList<>();
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.snow1));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.snow2));
        return particleList;
    }

    @Override
    public void setImageLogo(ImageView imageAnimationLogo) {

    }
}
