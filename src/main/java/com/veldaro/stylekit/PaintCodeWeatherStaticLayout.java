package com.veldaro.stylekit;

/**
 * Layout cache of the weather degree label, separate from the spacebar text caches.
 */
class PaintCodeWeatherStaticLayout extends PaintCodeStaticLayout {
}
