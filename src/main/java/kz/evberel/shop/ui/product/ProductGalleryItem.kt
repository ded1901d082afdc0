package kz.evberel.shop.ui.product

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kz.evberel.shop.net.ProductDetail
import kz.evberel.shop.vm.ShopVm

/** The image gallery. Falls back to the main image when the product has no image list;
 *  empty entries are dropped. */
internal class ProductGalleryItem(
    private val p: ProductDetail,
    private val base: State<String>,
    private val wish: State<Set<Int>>,
    private val shop: ShopVm,
    private val onLogin: () -> Unit,
    private val context: Context,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The fallback runs before filtering, so images made only of empty strings give an empty
        // gallery rather than the main image. For example, ["", "a.jpg"] gives ["a.jpg"], and []
        // with an empty image gives [].
        Gallery(
            images =
                (p.images.ifEmpty { listOf(p.image) })
                    .filter { it.isNotEmpty() },
            name = p.name,
            base = base.value,
            favorite = p.id in wish.value,
            onFavorite = WishToggleAction(shop, p, onLogin),
            onShare = ShareProductAction(context, p),
        )
    }
}
