/*
 * Shows a horizontally paged banner of slide images that advances on its own and marks the current
 * page with a row of dots. The timer effect scrolls the shared pager state, the pager draws from
 * it, and the dots read its currentPage to pick which one is wide and amber.
 */
package kz.evberel.shop.ui.home

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kz.evberel.shop.net.Slide
import kz.evberel.shop.ui.theme.Amber
import kz.evberel.shop.ui.theme.BgAlt
import kz.evberel.shop.ui.theme.Ink

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Slider(slides: List<Slide>, base: String, onClick: (Slide) -> Unit) {
    // An empty list draws nothing at all, neither the pager nor the dots.
    if (slides.isEmpty()) return
    // pageCount is a lambda, so the pager reads the current slide count each time it asks.
    val state = rememberPagerState(pageCount = { slides.size })
    // авто-слайд каждые 6с
    if (slides.size > 1) {
        // Keyed on state, so the loop runs as long as this pager state is kept and is cancelled
        // when the slider leaves composition.
        LaunchedEffect(state) {
            while (true) {
                delay(6000)
                // Skips a tick while the user is dragging, and wraps from the last page to the
                // first: with 3 slides, page 2 goes to (2 + 1) % 3 = 0.
                if (!state.isScrollInProgress) state.animateScrollToPage((state.currentPage + 1) % slides.size)
            }
        }
    }
    Box(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
        // aspectRatio(2f) makes each page half as tall as it is wide.
        HorizontalPager(state, modifier = Modifier.fillMaxWidth().aspectRatio(2f).clip(RoundedCornerShape(12.dp))) { page ->
            val s = slides[page]
            Box(
                Modifier
                    .fillMaxSize()
                    .background(BgAlt),
                contentAlignment = Alignment.Center,
            ) {
                // The URL is plain concatenation, so base must carry any separator itself. BgAlt
                // shows wherever the image does not cover the page.
                AsyncImage(model = base + s.image, contentDescription = s.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
        }
        // Dots appear only with more than one slide, matching the auto-advance condition.
        if (slides.size > 1) {
            Row(
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                repeat(slides.size) { i ->
                    val selected = state.currentPage == i
                    // The selected dot animates from 8dp to 20dp wide. Its 4dp corners on an 8dp
                    // height make it a pill, while the others stay circles.
                    val w by animateDpAsState(if (selected) 20.dp else 8.dp, label = "dot")
                    Box(
                        Modifier
                            .height(8.dp)
                            .width(w)
                            .clip(if (selected) RoundedCornerShape(4.dp) else CircleShape)
                            .background(if (selected) Amber else Ink.copy(alpha = 0.35f)),
                    )
                }
            }
        }
    }
}
