/*
 * Renders the popular categories section of the home screen inside a lazy list item: a header
 * whose all-button calls onAllCatalog, then up to six root categories as tiles in rows of three.
 * The category list and the base are read from Compose state during composition, so a change to
 * either recomposes the section. Tapping a tile passes its category to onCategory.
 */
package kz.evberel.shop.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.evberel.shop.net.Category
import kz.evberel.shop.ui.catalog.Tile

/**
 * Holds only callbacks and state handles; content is produced when a lazy item scope invokes this
 * object.
 */
internal class HomeScreenPopularSection(
    private val onAllCatalog: () -> Unit,
    private val roots: MutableState<List<Category>>,
    private val base: State<String?>,
    private val onCategory: (Category) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Read once so every tile in this composition gets the same base.
        val tileBase = base.value
        SectionHead(
            title = "Популярные категории",
            onAll = onAllCatalog,
        )
        // Only the first six roots are shown, in rows of three: eight roots give two full rows,
        // four give rows of three and one, and none leaves just the header.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = { 
                for (rowItems in roots.value.take(6).chunked(3)) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                        content = { 
                            for (item in rowItems) {
                                // Every tile has weight 1, so a row's tiles share the width left
                                // after the 10 dp gaps equally.
                                Tile(
                                    category = item,
                                    base = tileBase,
                                    modifier = Modifier
                                        .weight(
                                            weight = 1f,
                                        ),
                                    onClick = {
                                        onCategory(item)
                                    },
                                )
                            }
                            // Fill an incomplete row so the tiles keep equal widths
                            for (it in 0 until 3 - rowItems.size) {
                                Box(
                                    modifier = Modifier
                                        .weight(
                                            weight = 1f,
                                        ),
                                )
                            }
                        }
                    )
                }
            },
        )
    }
}
