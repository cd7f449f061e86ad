/*
 * Builds a white toolbar that holds copy, reload, back, forward and close image buttons in a row
 * aligned to the end, and passes each click on to an optional delegate. The constructor creates
 * the buttons, starts back and forward disabled, and lays them out; callers then toggle whether
 * buttons are enabled and visible. Clicks made while no delegate is set do nothing.
 */
package com.dralanix.uniwebview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toolbar

class NavigationToolbar(context: Context) : Toolbar(context) {
    private val copyButton: ImageButton
    private val reloadButton: ImageButton
    private val goBackButton: ImageButton
    private val goForwardButton: ImageButton
    private val closeButton: ImageButton

    /**
     * Receives button clicks; while it is null, clicks are ignored.
     */
    var delegate: ToolbarDelegate? = null

    init {
        title = "" // Set an empty string as the toolbar title
        setElevation(5f)
        setBackgroundColor(Color.WHITE)
        val layout = LinearLayout(context)
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.END // Aligning all buttons to the end
        layout.layoutParams = layoutParams

        copyButton = createButton(R.drawable.copy)
        reloadButton = createButton(R.drawable.reload)
        goBackButton = createButton(R.drawable.left)
        goForwardButton = createButton(R.drawable.right)
        closeButton = createButton(R.drawable.close)

        // Back and forward start disabled and dimmed until the history state is reported.
        setNavigationButtonsEnabled(false, false)

        val buttonParams = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // Add some spacing around each button
        buttonParams.setMargins(24, 0, 24, 0)
        // The four buttons share the same params object; its margins are 24 px on the left and on
        // the right, so neighbouring buttons sit 48 px apart.
        layout.addView(copyButton, buttonParams)
        layout.addView(reloadButton, buttonParams)
        layout.addView(goBackButton, buttonParams)
        layout.addView(goForwardButton, buttonParams)

        // A slightly larger margin before adding the close button
        val closeButtonParams = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // Close gets 48 px on its left, so its gap from the forward button is 24 + 48 = 72 px.
        closeButtonParams.setMargins(48, 0, 24, 0)
        layout.addView(closeButton, closeButtonParams)
        addView(layout)
    }

    /**
     * Every button gets the same listener, which finds the clicked button by identity in
     * onButtonClick; the transparent background leaves only the icon visible.
     */
    private fun createButton(imageResource: Int): ImageButton {
        val button = ImageButton(context)
        button.setImageResource(imageResource)
        button.setBackgroundColor(Color.TRANSPARENT) // Set background to transparent
        button.setOnClickListener { view: View -> onButtonClick(this, view) }
        return button
    }

    /**
     * Disabled buttons are kept visible but dimmed to 0.3 alpha. The web view calls this as its
     * history changes.
     */
    fun setNavigationButtonsEnabled(canGoBack: Boolean, canGoForward: Boolean) {
        goBackButton.setEnabled(canGoBack)
        // Visual feedback for disabled state
        goBackButton.alpha = if (canGoBack) 1.0f else 0.3f
        goForwardButton.setEnabled(canGoForward)
        // Visual feedback for disabled state
        goForwardButton.alpha = if (canGoForward) 1.0f else 0.3f
    }

    /**
     * GONE removes the copy button from the layout, so the remaining buttons close the gap, unlike
     * the dimming used for disabled buttons.
     */
    fun setCopyButtonShow(isShown: Boolean) {
        copyButton.setVisibility(if (isShown) VISIBLE else GONE)
    }

    fun setDoneButtonText(text: String) {

    }

    fun setGoBackButtonText(text: String) {

    }

    fun setGoForwardButtonText(text: String) {

    }

    /**
     * Hides or shows back and forward together, whatever their enabled state.
     */
    fun setNavigationButtonsShow(isShown: Boolean) {
        goBackButton.setVisibility(if (isShown) VISIBLE else GONE)
        goForwardButton.setVisibility(if (isShown) VISIBLE else GONE)
    }

    /**
     * Compares the clicked view with each button by equality; a view that matches none of them is
     * ignored.
     */
    private fun onButtonClick(toolBar : NavigationToolbar,view: View) {
        when (view) {
            toolBar.closeButton -> {
                toolBar.delegate?.onClose()

            }
            toolBar.goBackButton -> {
                toolBar.delegate?.onGoBack()

            }
            toolBar.goForwardButton -> {
                toolBar.delegate?.onGoForward()

            }
            toolBar.reloadButton -> {
                toolBar.delegate?.onReload()
            }
            toolBar.copyButton -> {
                toolBar.delegate?.onCopy()
            }
        }
    }
}
