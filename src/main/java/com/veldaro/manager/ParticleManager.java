/*
 * Builds the parts of a confetti animation from a list of bitmaps, using the jinatonic confetti
 * library. constructConfettoGenerator picks a random bitmap from the list for each confetto.
 * generateConfettiSource describes the emission rectangle. getConfettiManger joins the generator
 * and source with the target views and sets count, rate, duration, velocities and fade-out.
 */
package com.veldaro.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettiView;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.Utils;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;

import java.util.List;
import java.util.Random;

public class ParticleManager {
    private Context context;
    private List<Bitmap> allPossibleConfetti;

    public ParticleManager(Context context, List<Bitmap> allPossibleConfetti){
        this.context = context;
        this.allPossibleConfetti = allPossibleConfetti ;
    }

    /**
     * Returns 0 for a null list, so callers can check for confetti before building a generator.
     */
    public int getConfettiSize(){
        if(allPossibleConfetti != null)
            return allPossibleConfetti.size();

        return 0;
    }

    public ConfettoGenerator constructConfettoGenerator(){
        ConfettoGenerator confettoGenerator = new ConfettoGenerator() {
            @Override
            public Confetto generateConfetto(Random random) {
                // The bitmap list must be non-empty when confetti are generated: Random.nextInt
                // needs a positive bound, so a size of 0 throws IllegalArgumentException. Each
                // bitmap has the same chance of being picked.
                Bitmap bitmap = allPossibleConfetti.get(random.nextInt(getConfettiSize()));
                return new BitmapConfetto(bitmap);
            }
        };

        return confettoGenerator;
    }

    /**
     * Static helper that only wraps the ConfettiSource constructor with its minX, minY, maxX, maxY
     * bounds.
     */
    public static ConfettiSource generateConfettiSource(int minX, int minY, int maxX, int maxY) {
        ConfettiSource confettiSource = new ConfettiSource(minX, minY, maxX, maxY);
        return confettiSource;
    }

    public ConfettiManager getConfettiManger(ConfettoGenerator confettoGenerator, ConfettiSource confettiSource,
                                              ViewGroup vg, ConfettiView confettiView, long emissionDuration,
                                              float emissionRate, int initialCount,
                                              float velocityX, float velocityY,
                                              float velocityXDeviation, float velocityYDeviation) {
        // Each velocity is paired with its deviation, and fade-out uses the library's default
        // alpha interpolator.
        ConfettiManager confettiManager = new ConfettiManager(confettoGenerator, confettiSource, vg, confettiView)
                .setNumInitialCount(initialCount)
                .setEmissionDuration(emissionDuration)
                .setEmissionRate(emissionRate)
                .enableFadeOut(Utils.getDefaultAlphaInterpolator())
                .setVelocityX(velocityX, velocityXDeviation)
                .setVelocityY(velocityY, velocityYDeviation);

        return confettiManager;
    }

}
