package kz.evberel.shop.ui.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.hazeChild
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.muted

// Оболочка: шапка, место под неё и под нижнюю панель, заставка.

/** Height of the top bar's logo row, without the status bar. */
val LogoRow: Dp = 52.dp

/** Height of the top bar's search row. */
val SearchRow: Dp = 44.dp

/** Room the shell's bars take from the content: top for the top bar, bottom for the tab bar. */
val LocalChrome: ProvidableCompositionLocal<PaddingValues> = compositionLocalOf { PaddingValues(0.dp) }

/** Content padding: the given padding, plus the room the bars take at the top and the bottom. */
@Composable
fun chromePadding(
    all: Dp = 0.dp,
    top: Dp = all,
    bottom: Dp = all,
    horizontal: Dp = all,
    start: Dp = horizontal,
    end: Dp = horizontal,
): PaddingValues {
    val chrome = LocalChrome.current
    return PaddingValues(
        start = start,
        top = top + chrome.calculateTopPadding(),
        end = end,
        bottom = bottom + chrome.calculateBottomPadding(),
    )
}

/** The frosted look of the top bar over the content. */
val glass = HazeStyle(tint = bg.copy(alpha = 0.92f), blurRadius = 20.dp)

/** The frosted look of the tab bar. */
val glassBar = HazeStyle(tint = bg.copy(alpha = 0.95f), blurRadius = 24.dp)

/** A bar drawn over the haze with the given style. */
fun Modifier.glass(state: HazeState, style: HazeStyle): Modifier = hazeChild(state, style = style)

/**
 * Шапка: логотип (на главную), назад, заказы со счётчиком и строка поиска. Compact hides the search
 * row once the content has scrolled.
 */
@Composable
fun EvberelTopBar(
    onLogo: () -> Unit,
    onSearch: () -> Unit,
    onOrders: () -> Unit,
    haze: HazeState,
    badge: Int,
    onBack: (() -> Unit)?,
    showSearch: Boolean,
    compact: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth().glass(haze, glass).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().height(LogoRow).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (onBack != null) {
                Box(Modifier.size(40.dp).clip(RoundedCornerShape(20.dp)).clickable { onBack() }, contentAlignment = Alignment.Center) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Назад", Modifier.size(22.dp), tint = ink)
                }
            }
            Text(
                "Evberel",
                Modifier.weight(1f).padding(horizontal = 8.dp).clickable { onLogo() },
                color = ink, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold,
            )
            Box(Modifier.size(40.dp).clip(RoundedCornerShape(20.dp)).clickable { onOrders() }, contentAlignment = Alignment.Center) {
                Icon(Icons.Outlined.Inventory2, "Мои заказы", Modifier.size(22.dp), tint = ink)
                CountBadge(badge, Modifier.align(Alignment.TopEnd).offset(x = (-2).dp, y = 4.dp))
            }
        }
        AnimatedVisibility(showSearch && !compact) {
            Row(
                Modifier.padding(start = 12.dp, end = 12.dp, bottom = 8.dp).fillMaxWidth().height(SearchRow)
                    .clip(RoundedCornerShape(12.dp)).background(bgAlt).clickable { onSearch() }
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.Search, null, Modifier.size(18.dp), tint = muted)
                Text("Поиск товаров", Modifier.padding(start = 8.dp), color = muted, fontSize = 14.sp)
            }
        }
    }
}

/** Заставка на старте. */
@Composable
fun SplashScreen() {
    Box(Modifier.fillMaxSize().background(bg), contentAlignment = Alignment.Center) {
        Text("Evberel", color = amber, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold)
    }
}
