/*
 * Sets up a Valentine event that uses only particles: hasTypeAnimation is false and setImageLogo
 * does nothing. The constructor stores the emission settings and three decoded heart bitmaps.
 * prepareParticle hands these to ParticleManager along with a ConfettiView and a source built from
 * the parent's width and height, and returns the ConfettiManager it gets back. The parent must
 * already have been laid out, since its size sets the source and the view height.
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

public class ValentineAnimation extends EventAnimation
{
    public ValentineAnimation(Context context, ViewGroup parent)
    {
        this.context = context;
        this.parent = parent;
        this.appUseParticle = useParticleInApp;
        this.hasTypeAnimation = false;
        // Long.MAX_VALUE, the largest long, is passed on unchanged as the emission duration.
        this.particleDuration = valentineParticleDuration;
        this.particleRate = valentineParticleRate;
        this.particleInitialSpawn = valentineParticleInitialSpawn;
        this.particleVelocityX = valentineParticleVelocityX;
        this.particleVelocityY = valentineParticleVelocityY;
        this.particleVelocityXDeviation = valentineParticleVelocityXDeviation;
        this.particleVelocityYDeviation = valentineParticleVelocityYDeviation;
        this.particleList = loadValentineParticleImage(this.context);
    }


    @Override
    public ConfettiManager prepareParticle()
    {

        ParticleManager particleManager =  new ParticleManager(this.context,this.particleList);
        ConfettoGenerator confettoGenerator = particleManager.constructConfettoGenerator();
        // Source coordinates are (0, height) and (width, height) of the parent, read at call time.
        ConfettiSource confettiSource = ParticleManager.generateConfettiSource (0, this.parent.getHeight(), this.parent.getWidth(), this.parent.getHeight());
        ConfettiView confettiview = ConfettiView.newInstance(context);
        // Tags the view with a content description so it can be found among the parent's children.
        confettiview.setContentDescription("ImageViewAnimation");

        // Full width and the parent's current height in pixels, so the confetti view covers the
        // parent.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                this.parent.getHeight());
        confettiview.setLayoutParams( lp );

        return particleManager.getConfettiManger( confettoGenerator ,confettiSource,this.parent ,confettiview,
                particleDuration,particleRate,particleInitialSpawn,particleVelocityX,particleVelocityY,particleVelocityXDeviation,particleVelocityYDeviation);



    }

    /**
     * Decodes three heart drawables in order; the list ends up with three bitmaps and is the
     * particle set for ParticleManager.
     */
    private static List<Bitmap> loadValentineParticleImage(Context context) {

        List<Bitmap> listImage = new ArrayList<>();

        listImage.add(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.heart1));


        listImage.add(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.heart2));

        listImage.add(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.heart3));
        return listImage;
    }


    @Override
    public void setImageLogo(ImageView imageAnimationLogo) {

    }

    private static final long valentineParticleDuration = Long.MAX_VALUE;
    /**
     * Emission settings passed to getConfettiManger: rate 3.0, one initial particle, base velocity
     * (0, 40), with deviations 10 on x and 100 on y.
     */
    private static final float valentineParticleRate = 3.0f;
    private static final int valentineParticleInitialSpawn = 1;
    private static final float valentineParticleVelocityX = 0f;
    private static final float valentineParticleVelocityY = 40;
    private static final float valentineParticleVelocityXDeviation = 10f;
    private static final float valentineParticleVelocityYDeviation = 100f;

    private static final boolean canClickableEffect = false ;
    private static final boolean useParticleInApp = true;
}
