/*
 * Particle-only effect: one jasmine bitmap is emitted from a band just above the parent's top and
 * drifts down with random sideways speed, with no practical time limit on emission. Only the
 * particle fields and the two flags are set, so setImageLogo is empty and the click, app and logo
 * fields keep their defaults.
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

public class JasmineAnimation extends EventAnimation {

    private static final boolean canClickableEffect = false;
    private static final boolean useParticleInApp = true;

    /**
     * Passed to ParticleManager as the duration, so emission is ended by stopAnimation or
     * terminateAnimation rather than by time.
     */
    private static final long jasmineParticleDuration = Long.MAX_VALUE;
    private static final float jasmineParticleRate = 0.5f;
    private static final int jasmineParticleInitialSpawn = 1;
    /**
     * Falls at 40 with an X velocity that varies by up to 40 around zero, giving a side-to-side
     * spread.
     */
    private static final float jasmineParticleVelocityX = 0.0f, jasmineParticleVelocityY = 40.0f;
    private static final float jasmineParticleVelocityXDeviation = 40.0f, jasmineParticleVelocityYDeviation = 0.0f;


    public JasmineAnimation(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        this.appUseParticle = useParticleInApp;
        this.hasTypeAnimation = false;

        this.particleDuration = jasmineParticleDuration;
        this.particleRate = jasmineParticleRate;
        this.particleInitialSpawn = jasmineParticleInitialSpawn;
        this.particleVelocityX = jasmineParticleVelocityX;
        this.particleVelocityY = jasmineParticleVelocityY;
        this.particleVelocityXDeviation = jasmineParticleVelocityXDeviation;
        this.particleVelocityYDeviation = jasmineParticleVelocityYDeviation;

        // prepareParticle reads this list, so it has to be assigned before startAnimation runs.
        this.particleList = loadJasmineParticleImage(this.context);
    }

    private static List<Bitmap> loadJasmineParticleImage(Context context) {
        List<Bitmap> secondList = new ArrayList<>();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.jasmine1);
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
        // The source spans the full width from y = -100 to y = 0, above the visible top, so
        // particles drift into view instead of appearing on screen.
        ConfettiSource secondConfettiSource = ParticleManager.generateConfettiSource(0, -100, parent.getWidth(), 0);
        ConfettiView confettiView = ConfettiView.newInstance(context);
        // Tagged so removeAllAnimationView can fade and remove this layer.
        confettiView.setContentDescription("ImageViewAnimation");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, parent.getHeight());
        confettiView.setLayoutParams(params);
        return particleManager.getConfettiManger(confettoGenerator, secondConfettiSource,
                parent, confettiView, particleDuration, particleRate, particleInitialSpawn,
                particleVelocityX, particleVelocityY, particleVelocityXDeviation, particleVelocityYDeviation);

    }
}
