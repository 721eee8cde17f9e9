/*
 * Particle-only effect: seven leaf bitmaps drift down from a band just above the parent's top,
 * with random sideways speed. Emission has no practical time limit, so stopAnimation or
 * terminateAnimation must end it. Besides the particle fields, the constructor only sets the two
 * flags, so setImageLogo is empty and the click, app and logo fields keep their defaults.
 * appUseParticle is true and hasTypeAnimation is false.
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

public class LeafAnimation extends EventAnimation {

    private static final boolean canClickableEffect = false;
    private static final boolean useParticleInApp = true;

    /**
     * The duration handed to ParticleManager is Long.MAX_VALUE, so time never ends emission.
     */
    private static final long leafParticleDuration = Long.MAX_VALUE;
    /**
     * Emission rate passed to ParticleManager, with one particle spawned at the start.
     */
    private static final float leafParticleRate = 0.60f;
    private static final int leafParticleInitialSpawn = 1;
    /**
     * Falls at 50 with an X velocity that varies by up to 50 around zero.
     */
    private static final float leafParticleVelocityX = 0.0f, leafParticleVelocityY = 50.0f;
    private static final float leafParticleVelocityXDeviation = 50.0f, leafParticleVelocityYDeviation = 0.0f;


    public LeafAnimation(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        this.appUseParticle = useParticleInApp;
        this.hasTypeAnimation = false;

        this.particleDuration = leafParticleDuration;
        this.particleRate = leafParticleRate;
        this.particleInitialSpawn = leafParticleInitialSpawn;
        this.particleVelocityX = leafParticleVelocityX;
        this.particleVelocityY = leafParticleVelocityY;
        this.particleVelocityXDeviation = leafParticleVelocityXDeviation;
        this.particleVelocityYDeviation = leafParticleVelocityYDeviation;

        // prepareParticle reads this list, so it must be filled before startAnimation runs.
        this.particleList = loadLeafParticleImage(this.context);
    }

    /**
     * Decodes the seven leaf drawables in a fixed order; the list is ParticleManager's image pool
     * for this effect.
     */
    private static List<Bitmap> loadLeafParticleImage(Context context) {
        List<Bitmap> secondList = new ArrayList<>();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leaf1);
        secondList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leaf2);
        secondList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leaf3);
        secondList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leaf4);
        secondList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leaf5);
        secondList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leaf6);
        secondList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leaf7);
        secondList.add(bitmap);
        return secondList;
    }

    @Override
    public void setImageLogo(ImageView imageViewAnimationLogo) {

    }

    @Override
    public ConfettiManager prepareParticle() {
        ParticleManager particleManager = new ParticleManager(context, particleList);
        ConfettoGenerator confettoGenerator = particleManager.constructConfettoGenerator();
        // The source spans the full width between y = -100 and y = 0, above the top edge, so
        // leaves enter from out of view as they fall.
        ConfettiSource secondConfettiSource = ParticleManager.generateConfettiSource(0, -100, parent.getWidth(), 0);
        ConfettiView confettiView = ConfettiView.newInstance(context);
        // Tagged so removeAllAnimationView fades out and removes this particle layer.
        confettiView.setContentDescription("ImageViewAnimation");
        // The layer is as tall as the parent, measured when prepareParticle runs, so a parent that
        // has not been laid out yet gives it zero height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, parent.getHeight());
        confettiView.setLayoutParams(params);
        return particleManager.getConfettiManger(confettoGenerator, secondConfettiSource,
                parent, confettiView, particleDuration, particleRate, particleInitialSpawn,
                particleVelocityX, particleVelocityY, particleVelocityXDeviation, particleVelocityYDeviation);

    }
}
