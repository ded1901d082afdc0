package kz.evberel.shop.ui.product

import kz.evberel.shop.net.Category

/** Category tap handler that ignores the tap. */
internal val NoOpCategoryHandler = { _: Category -> }
