/*
 * Holds the fields of a parsed product as a PRODUCT-typed TextSection. The constructor takes all
 * fifteen values in one call and the getters hand them back. render yields only the product id,
 * and equals and hashCode give value equality over a subset of the fields. Every field is final,
 * so no field is reassigned after construction.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

public final class ProductItem extends TextSection {
    /**
     * Unit strings kept as constants; the unit field itself holds whatever string is passed to the
     * constructor.
     */
    public static final String UNIT_KG = "KG";
    public static final String UNIT_LB = "LB";

    private final String productId;
    private final String name;
    private final String brand;
    private final String price;
    private final String sku;
    private final String category;
    private final String unit;
    private final String quantity;
    private final String color;
    private final String origin;

    private final String weight;
    private final String currency;
    private final String barcode;
    private final String imageUrl;
    private final Map<String, String> attributes;

    /**
     * All arguments except the last are positional Strings, so swapping two of them still
     * compiles; no value is checked or trimmed here.
     */
    public ProductItem(String productId, String name, String brand, String price, String sku, String category, String unit, String quantity, String color, String origin, String weight, String currency, String barcode, String imageUrl, Map<String, String> attributes) {
        super(ParsedResultType.PRODUCT);

        this.productId = productId;
        this.name = name;
        this.brand = brand;
        this.price = price;
        this.sku = sku;
        this.category = category;
        this.unit = unit;
        this.quantity = quantity;
        this.color = color;
        this.origin = origin;
        this.weight = weight;
        this.currency = currency;
        this.barcode = barcode;
        this.imageUrl = imageUrl;
        // The map reference is stored as passed, so later changes the caller makes to that map
        // show through getAttributes and affect equals and hashCode.
        this.attributes = attributes;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getCurrency() {
        return currency;
    }

    public String getWeight() {
        return weight;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }


    @Override
    public String render() {
        // String.valueOf turns a null productId into the text "null" instead of throwing.
        return String.valueOf(productId);
    }

    public String getPrice() {
        return price;
    }

    public String getCategory() {
        return category;
    }

    public String getUnit() {
        return unit;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getColor() {
        return color;
    }

    public String getOrigin() {
        return origin;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public boolean equals(Object o) {
        // Also returns false for null, because instanceof is false for null.
        if (!(o instanceof ProductItem)) {
            return false;
        }
        ProductItem other = (ProductItem) o;
        // Thirteen fields are compared with null-safe Objects.equals. productId and category are
        // not among them, so two items that differ only in those two fields are equal.
        return Objects.equals(this.name,other.name)
                && Objects.equals(this.brand,other.brand)
                && Objects.equals(this.price,other.price)
                && Objects.equals(this.sku,other.sku)
                && Objects.equals(this.unit,other.unit)
                && Objects.equals(this.quantity,other.quantity)
                && Objects.equals(this.color,other.color)
                && Objects.equals(this.origin,other.origin)
                && Objects.equals(this.weight,other.weight)
                && Objects.equals(this.currency,other.currency)
                && Objects.equals(this.barcode,other.barcode)
                && Objects.equals(this.imageUrl,other.imageUrl)
                && Objects.equals(this.attributes,other.attributes);
    }

    @Override
    public int hashCode() {
        // XOR of the hashes of the same thirteen fields, which keeps it consistent with equals. A
        // null field adds 0, and two fields with equal values cancel: if name and brand are both
        // "A", together they contribute nothing.
        return Objects.hashCode(name) ^
                Objects.hashCode(brand) ^
                Objects.hashCode(price) ^
                Objects.hashCode(sku) ^
                Objects.hashCode(unit) ^
                Objects.hashCode(quantity) ^
                Objects.hashCode(color) ^
                Objects.hashCode(origin) ^
                Objects.hashCode(weight) ^
                Objects.hashCode(currency) ^
                Objects.hashCode(barcode) ^
                Objects.hashCode(imageUrl) ^
                Objects.hashCode(attributes);
    }
}
