/*
 * A Compose search screen that shows a query field and, below it, either recent queries or server
 * suggestions for the current text. SearchScreen owns the query, suggestion and recent-query state
 * and passes values and callbacks down to SearchField, Recent and Suggest. Each edit to the query
 * restarts a keyed effect, so repo().suggest runs only after typing pauses for 300 ms on a trimmed
 * query of at least three characters. Keyboard search, category rows and the footer all go through
 * submit, which records the query in the recent list and hands it to onAll. highlight bolds the
 * first case-insensitive match of the query inside each suggested name.
 */
package kz.evberel.shop.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.NorthWest
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kz.evberel.shop.data.repo
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.Suggestions
import kz.evberel.shop.net.fullUrl
import kz.evberel.shop.ui.common.EvberelImage
import kz.evberel.shop.ui.common.LocalChrome
import kz.evberel.shop.ui.common.formatTenge
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.amberPress
import kz.evberel.shop.ui.theme.amberSoft
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.vm.ShopVm

@Composable
fun SearchScreen(
    shop: ShopVm,
    onProduct: (Int) -> Unit,
    onAll: (String) -> Unit,
) {
    val context = LocalContext.current
    val base by shop.base.collectAsStateWithLifecycle()
    val insets = LocalChrome.current

    // rememberSaveable keeps the typed text across activity recreation, while suggest and recent
    // use plain remember, so suggestions and the recent-query history last only as long as this
    // composition.
    val query = rememberSaveable { mutableStateOf("") }
    val suggest = remember { mutableStateOf(Suggestions()) }
    val recent = remember { mutableStateOf<List<String>>(emptyList()) }

    // Keyed on the query, so every keystroke cancels the running effect, including its pending
    // delay, and starts a new one; short queries clear suggestions at once without a request.
    LaunchedEffect(query.value) {
        if (query.value.trim().length < 3) {
            suggest.value = Suggestions()
            return@LaunchedEffect
        }
        // Debounce typing before asking the server for suggestions.
        delay(300)
        // Only an Answer.Ok replaces the suggestions; any other answer leaves the previous list on
        // screen rather than blanking it.
        suggest.value = (context.repo().suggest(query.value.trim()) as? Answer.Ok)?.data
            ?: suggest.value
    }

    val focus = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested once when the screen first composes, which raises the
    // keyboard immediately.
    LaunchedEffect(Unit) { focus.requestFocus() }

    Column(Modifier.fillMaxSize()) {
        SearchField(
            query = query.value,
            onChange = { query.value = it },
            onClear = { query.value = "" },
            onSearch = { submit(onAll, recent, query.value) },
            focusRequester = focus,
            top = insets.calculateTopPadding(),
        )
        // Uses the same three-character threshold as the effect, so Recent shows exactly when
        // suggestions have been cleared; submit accepts two characters, so a two-character query
        // can still be searched from the keyboard while Recent is visible.
        if (query.value.trim().length < 3) {
            Recent(recent.value) { query.value = it }
        } else {
            Suggest(
                suggestions = suggest.value,
                query = query.value.trim(),
                base = base,
                onProduct = onProduct,
                onAll = { submit(onAll, recent, query.value) },
            )
        }
    }
}

@Composable
private fun SearchField(
    query: String,
    onChange: (String) -> Unit,
    onClear: () -> Unit,
    onSearch: () -> Unit,
    focusRequester: FocusRequester,
    top: Dp,
) {
    Row(
        Modifier.fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp + top, end = 16.dp, bottom = 12.dp)
            .height(46.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(bg)
            .border(1.dp, amber, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Search, null, Modifier.size(18.dp), tint = muted)
        // weight(1f) gives the text field all width left between the two icons, and the Box lets
        // the placeholder overlap the field at its start.
        Box(Modifier.weight(1f).padding(start = 9.dp), Alignment.CenterStart) {
            BasicTextField(
                value = query,
                onValueChange = onChange,
                modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                textStyle = TextStyle(color = ink, fontSize = 14.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                singleLine = true,
                cursorBrush = SolidColor(amber),
            )
            // Drawn after the field in the same Box, so it appears on top of it, and only while
            // the field is empty.
            if (query.isEmpty()) {
                Text("Поиск по каталогу…", color = muted, fontSize = 14.sp)
            }
        }
        if (query.isNotEmpty()) {
            Icon(
                Icons.Outlined.Close,
                "Очистить",
                Modifier.size(18.dp).clickable { onClear() },
                tint = muted,
            )
        }
    }
}

@Composable
private fun Recent(recent: List<String>, onPick: (String) -> Unit) {
    // With no recent queries nothing is drawn at all, not even the heading.
    if (recent.isEmpty()) return
    val insets = LocalChrome.current
    Column(
        Modifier.fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(bottom = insets.calculateBottomPadding() + 12.dp)
    ) {
        Text(
            "Недавние запросы",
            Modifier.padding(top = 6.dp, bottom = 4.dp),
            color = muted, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp,
        )
        recent.forEach { text ->
            Row(
                Modifier.fillMaxWidth().clickable { onPick(text) }.padding(vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.Search, null, Modifier.size(16.dp), tint = muted)
                Text(text, Modifier.padding(start = 11.dp), color = ink, fontSize = 13.5.sp)
            }
        }
    }
}

@Composable
private fun Suggest(
    suggestions: Suggestions,
    query: String,
    base: String,
    onProduct: (Int) -> Unit,
    onAll: () -> Unit,
) {
    val empty = suggestions.categories.isEmpty() && suggestions.products.isEmpty()
    // Nothing is drawn when neither categories nor products came back, so the footer link also
    // disappears.
    if (empty) return
    val insets = LocalChrome.current
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = insets.calculateBottomPadding())) {
        // All content sits in a single item, so the LazyColumn lays it out as one block rather
        // than lazily per row.
        item {
            Column {
                if (suggestions.categories.isNotEmpty()) {
                    Cap("Категории")
                    suggestions.categories.forEach { category ->
                        Row(
                            Modifier.fillMaxWidth()
                                .clickable(onClick = onAll)
                                .padding(horizontal = 14.dp, vertical = 9.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(Icons.Outlined.GridView, null, Modifier.size(16.dp), tint = muted)
                            Text(
                                highlight(category.name, query),
                                Modifier.padding(start = 11.dp).weight(1f),
                                color = ink, fontSize = 13.5.sp,
                            )
                        }
                    }
                }
                if (suggestions.products.isNotEmpty()) {
                    Cap("Товары")
                    suggestions.products.forEach { product ->
                        Row(
                            Modifier.fillMaxWidth()
                                .clickable { onProduct(product.id) }
                                .padding(horizontal = 14.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The product image path is resolved against base, collected from
                            // shop.base.
                            EvberelImage(fullUrl(product.image, base), Modifier.size(38.dp), RoundedCornerShape(9.dp))
                            Column(Modifier.padding(start = 11.dp).weight(1f)) {
                                Text(highlight(product.name, query), color = ink, fontSize = 13.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Text(formatTenge(product.price), color = ink, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            }
                            Icon(Icons.Outlined.NorthWest, null, Modifier.size(12.dp), tint = muted)
                        }
                    }
                }
                // The footer runs the same submit as the keyboard search action.
                Text(
                    "Показать всё по «$query»",
                    Modifier.fillMaxWidth().clickable(onClick = onAll)
                        .background(amberSoft).padding(horizontal = 14.dp, vertical = 12.dp),
                    color = amberPress, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Trimmed queries shorter than two characters are ignored. Otherwise the query moves to the front
 * of the recent list with any earlier copy removed, and the list is capped at six. Example: recent
 * [a, b, c] and submitting " b " gives [b, a, c].
 */
private fun submit(onAll: (String) -> Unit, recent: MutableState<List<String>>, query: String) {
    val trimmed = query.trim()
    if (trimmed.length < 2) return
    recent.value = (listOf(trimmed) + recent.value.filter { it != trimmed }).take(6)
    onAll(trimmed)
}

@Composable
private fun Cap(text: String) = Text(
    text.uppercase(), Modifier.padding(start = 14.dp, top = 12.dp, bottom = 4.dp),
    color = muted, fontSize = 10.5.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp,
)

private fun highlight(name: String, query: String): AnnotatedString {
    // Only the first match is highlighted, and the bold text is cut from name, so its own casing
    // is kept. For the name "Электрочайник" and the query "чай", index is 7 and "чай" is bolded
    // between "Электро" and "ник". The empty-query check is needed because indexOf of an empty
    // string returns 0.
    val index = name.indexOf(query, ignoreCase = true)
    if (query.isEmpty() || index < 0) return AnnotatedString(name)
    return buildAnnotatedString {
        append(name.substring(0, index))
        withStyle(SpanStyle(color = amberPress, fontWeight = FontWeight.ExtraBold)) {
            append(name.substring(index, index + query.length))
        }
        append(name.substring(index + query.length))
    }
}
