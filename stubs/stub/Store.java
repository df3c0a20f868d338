// Stand-in for Google Play's billing service, which no registry here serves. It holds the store's
// catalog (product id, price in micros, currency code) and the player's purchases, and answers
// every purchase unpaid until a test's own call to setPays(true).
package stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
    public static class Product {
        public final String sku, currencyCode;
        public final long priceMicros;

        Product(String sku, long priceMicros, String currencyCode) {
            this.sku = sku;
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
        }
    }

    private final Map<String, Product> catalog = new LinkedHashMap<>();
    private final Set<String> purchases = new HashSet<>();
    private boolean pays;

    public void addProduct(String sku, long priceMicros, String currencyCode) {
        catalog.put(sku, new Product(sku, priceMicros, currencyCode));
    }

    public void setPays(boolean pays) { this.pays = pays; }

    public Collection<Product> getCatalog() { return catalog.values(); }

    public List<String> getPurchases() { return new ArrayList<>(purchases); }

    /** True when the product is in the catalog, not owned yet, and paid. */
    public boolean purchase(String sku) { return pays && catalog.containsKey(sku) && purchases.add(sku); }

    public void consume(String sku) { purchases.remove(sku); }
}
