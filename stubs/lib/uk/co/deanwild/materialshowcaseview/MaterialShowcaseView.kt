// Stand-in for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview), which no
// registry serves: a guided tour. Each item is an overlay added to the activity's decor view,
// filled with the mask colour except for the target's area (rectangle or circle, grown by the
// shape padding), with the tooltip's HTML text above or below the target, whichever side has
// more room. A touch dismisses it (with dismissOnTouch); the sequence shows each item after the
// config's delay.
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * Builder sets up one MaterialShowcaseView and MaterialShowcaseSequence queues them. Each start
 * call takes the first queued item and adds it to the decor view after the config's delay, and
 * that item's dismiss callback calls start again. So items show one at a time, and the queue is
 * emptied as it runs.
 */
class ShowcaseConfig {
    var delay: Long = 0
}

class ShowcaseTooltip private constructor(context: Context) {
    internal val view = TextView(context)
    internal var arrowHeight = 0
    private val background = GradientDrawable()

    init {
        background.setColor(Color.WHITE)
        view.background = background
        view.setTextColor(Color.BLACK)
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        view.setPadding(padding, padding, padding, padding)
    }

    fun corner(radius: Int) = apply { background.cornerRadius = radius.toFloat() }

    /** No arrow is drawn; its height is kept as space between the target and the text. */
    fun arrowHeight(height: Int) = apply { arrowHeight = height }

    fun text(html: String) = apply { view.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY) }

    companion object {
        fun build(context: Context) = ShowcaseTooltip(context)
    }
}

class MaterialShowcaseView private constructor(context: Context) : FrameLayout(context) {
    private var target: View? = null
    private var tooltip: ShowcaseTooltip? = null
    private var circle = false
    private var tooltipMargin = 0
    private var shapePadding = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val hole = RectF()
    private var onDismiss: (() -> Unit)? = null

    init {
        setWillNotDraw(false)
        isClickable = true // the overlay takes every touch
    }

    internal fun show(activity: Activity, onDismiss: () -> Unit) {
        this.onDismiss = onDismiss
        (activity.window.decorView as ViewGroup).addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    private fun dismiss() {
        (parent as ViewGroup?)?.removeView(this)
        onDismiss?.invoke()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        target?.let {
            val at = IntArray(2)
            val own = IntArray(2)
            it.getLocationInWindow(at)
            getLocationInWindow(own)
            val x = (at[0] - own[0]).toFloat()
            val y = (at[1] - own[1]).toFloat()
            hole.set(x, y, x + it.width, y + it.height)
            if (circle) {
                val r = Math.max(it.width, it.height) / 2f
                hole.set(hole.centerX() - r, hole.centerY() - r, hole.centerX() + r, hole.centerY() + r)
            }
            hole.inset(-shapePadding.toFloat(), -shapePadding.toFloat())
        }
        val tip = tooltip ?: return
        val gap = tooltipMargin + tip.arrowHeight
        tip.view.y = if (hole.top > height - hole.bottom) hole.top - gap - tip.view.height else hole.bottom + gap
    }

    override fun onDraw(canvas: Canvas) {
        val mask = Path()
        mask.fillType = Path.FillType.EVEN_ODD
        mask.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        if (circle) mask.addOval(hole, Path.Direction.CW) else mask.addRect(hole, Path.Direction.CW)
        canvas.drawPath(mask, paint)
    }

    class Builder(activity: Activity) {
        private val view = MaterialShowcaseView(activity)

        fun setTarget(target: View?) = apply { view.target = target }

        fun setToolTip(tooltip: ShowcaseTooltip) = apply {
            view.tooltip = tooltip
            view.addView(tooltip.view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }

        fun withRectangleShape() = apply { view.circle = false }

        fun withCircleShape() = apply { view.circle = true }

        fun setTooltipMargin(margin: Int) = apply { view.tooltipMargin = margin }

        fun setShapePadding(padding: Int) = apply { view.shapePadding = padding }

        /**
         * Without dismissOnTouch, nothing in this stub removes the overlay, and the clickable
         * overlay keeps taking every touch. The library also offers a dismiss button through
         * setDismissText, which this stub lacks.
         */
        fun setDismissOnTouch(dismissOnTouch: Boolean) = apply { if (dismissOnTouch) view.setOnClickListener { view.dismiss() } }

        fun setMaskColour(colour: Int) = apply { view.paint.color = colour }

        fun build() = view
    }
}

class MaterialShowcaseSequence(private val activity: Activity) {
    private val items = ArrayList<MaterialShowcaseView>()
    private var config = ShowcaseConfig()

    fun setConfig(config: ShowcaseConfig) {
        this.config = config
    }

    fun addSequenceItem(item: MaterialShowcaseView) {
        items.add(item)
    }

    fun start() {
        if (items.isEmpty()) return
        val item = items.removeAt(0)
        Handler(Looper.getMainLooper()).postDelayed({ item.show(activity) { start() } }, config.delay)
    }
}
