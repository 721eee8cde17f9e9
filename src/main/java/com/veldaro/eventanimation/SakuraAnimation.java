/*
 * Sets up a falling sakura-petal particle effect. The constructor copies the class constants into
 * inherited particle fields and decodes thirteen petal bitmaps. prepareParticle combines these
 * into a ConfettiManager that emits petals from a 100 px band just above the parent's top edge.
 * The type animation is switched off, and appUseParticle is set to true.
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

public class SakuraAnimation extends EventAnimation {

    /**
     * Petals fall at a base speed of 50 with no vertical spread. The X deviation of 50 around a
     * zero X velocity lets each petal drift sideways, so they do not all fall in straight lines.
     */
    private static final float sakuraParticleVelocityY = 50;
    private static final float sakuraParticleVelocityX = 0f;
    private static final float sakuraParticleVelocityXDeviation = 50f;
    private static final float sakuraParticleVelocityYDeviation = 0f;
    /**
     * Long.MAX_VALUE puts no practical time limit on the duration passed to the particle manager.
     */
    private static final long sakuraParticleDuration = Long.MAX_VALUE;
    private static final float sakuraParticleRate = 2.1f;
    private static final int sakuraParticleInitialSpawn = 1;
    private static final boolean canClickableEffect = false;
    private static final boolean useParticleInApp = true;

    public SakuraAnimation(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        this.appUseParticle = useParticleInApp;
        // With the type animation off, none of the drawable-animation fields are assigned in this
        // constructor.
        this.hasTypeAnimation = false;
        this.particleDuration = sakuraParticleDuration;
        this.particleRate = sakuraParticleRate;
        this.particleInitialSpawn = sakuraParticleInitialSpawn;
        this.particleVelocityX = sakuraParticleVelocityX;
        this.particleVelocityY = sakuraParticleVelocityY;
        this.particleVelocityXDeviation = sakuraParticleVelocityXDeviation;
        this.particleVelocityYDeviation = sakuraParticleVelocityYDeviation;
        // Runs last because it reads this.context, which is assigned at the top of the
        // constructor.
        this.particleList = loadSakuraParticleImage(this.context);
    }


    @Override
    public ConfettiManager prepareParticle() {
        // Each call builds a new ParticleManager, generator and ConfettiView over the same petal
        // bitmaps.
        ParticleManager particleMgr = new ParticleManager(context, particleList);
        ConfettoGenerator generator = particleMgr.constructConfettoGenerator();
        // Petals spawn just above the top edge and fall downwards
        ConfettiSource source = ParticleManager.generateConfettiSource(
                0,
                -100,
                parent.getWidth(),
                0
        );
        // The source set just above spans the full parent width. On a 1080 px wide parent, petals
        // start anywhere from x = 0 to 1080, between y = -100 and y = 0, so they enter from
        // off-screen.
        ConfettiView confettiView = ConfettiView.newInstance(context);
        confettiView.setContentDescription("ImageViewAnimation");
        // The view height is taken from the parent at call time. A parent that is not yet laid out
        // reports 0 and yields a zero-height view.
        confettiView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()));
        // Passes the petal settings copied in the constructor, including the unbounded duration.
        ConfettiManager manager = particleMgr.getConfettiManger(generator, source, parent, confettiView, particleDuration,
                particleRate, particleInitialSpawn, particleVelocityX, particleVelocityY,
                particleVelocityXDeviation, particleVelocityYDeviation);

        return manager;
    }

    /**
     * Decodes sakura1 through sakura13 from the app resources, in that order.
     */
    private static List<Bitmap> loadSakuraParticleImage(Context context) {
        List<Bitmap> particleList = new ArrayList<>();
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.sakura1));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.sakura2));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.sakura3));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.sakura4));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.sakura5));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.sakura6));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.sakura7));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.sakura8));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.sakura9));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.sakura10));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.sakura11));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.sakura12));
        particleList.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.sakura13));
        return particleList;
    }

    @Override
    public void setImageLogo(ImageView imageAnimationLogo) {

    }
}
