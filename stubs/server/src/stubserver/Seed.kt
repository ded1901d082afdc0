// Part of the stand-in for the shop's server, used only by runs and tests: the seed file's shape and loading.
package stubserver

import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

@Serializable class Seed(
    val cities: List<SCity>, val categories: List<SCat>, val brands: List<SBrand>,
    val filters: List<SGroup>, val products: List<SProduct>, val home: SHome,
    val customers: List<SCustomer> = emptyList(), val sales: List<SSale> = emptyList(),
)
@Serializable class SCity(val name: String, val points: List<SPoint> = emptyList())
@Serializable class SPoint(val id: Int, val name: String, val address: String = "")
@Serializable class SCat(val id: Int, val name: String, val parent: Int = 0, val image: String = "", val block: String = "")
@Serializable class SBrand(val id: Int, val name: String)
@Serializable class SGroup(val id: Int, val name: String, val values: List<SValue>)
@Serializable class SValue(val id: Int, val name: String)
@Serializable class SAttr(val name: String, val text: String)
@Serializable class SAttrGroup(val name: String, val values: List<SAttr>)
/** price null = price on request; stock 0 = sold as preorder; max 0 = no limit of its own. */
@Serializable class SProduct(
    val id: Int, val name: String, val sku: String = "", val category: Int, val brand: Int = 0,
    val price: Long? = null, var stock: Int = 0, val minimum: Int = 1, val max: Int = 0,
    val images: List<String> = emptyList(), val filters: List<Int> = emptyList(),
    val attributes: List<SAttrGroup> = emptyList(), val description: String = "",
    val related: List<Int> = emptyList(),
)
/** Slides and banners go out as written (Slide / Banner fields). */
@Serializable class SHome(val slides: List<JsonObject> = emptyList(), val banners: JsonObject = JsonObject(emptyMap()), val bestsellers: List<Int> = emptyList())
@Serializable class SCustomer(val id: Int, val firstname: String, val lastname: String = "", val phone: String, val email: String = "", val password: String? = null)
@Serializable class SSale(val id: Int, val number: String, val date: String, val phone: String, val items: List<SSaleItem>)
/** warranty: yyyy-MM-dd or empty. */
@Serializable class SSaleItem(
    val line: Int, @kotlinx.serialization.SerialName("product_id") val productId: Int = 0, val name: String,
    val quantity: String = "1", val total: Long = 0, val repairable: Boolean = false, val warranty: String = "",
)

internal val seedJson = Json { ignoreUnknownKeys = true }

/** The seed file at [path]. */
internal fun loadSeed(path: String): Seed = seedJson.decodeFromString(Seed.serializer(), File(path).readText())

/** The placeholder image beside the seed file. */
internal fun loadPlaceholder(seedPath: String): ByteArray =
    File(File(seedPath).absoluteFile.parentFile, "placeholder.png").readBytes()
