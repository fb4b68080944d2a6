/*
 * A lazily created singleton with two insert-at-index helpers. Each helper returns a new array one
 * element longer than its input. The Product version copies through a list and treats a null array
 * as empty.
 */
package de.dordefen.helper;

import de.dordefen.model.product.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayHelper {
    private static ArrayHelper mInstance = null;
    private final String TAG = this.getClass().getName();

    public static ArrayHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ArrayHelper();
        }
        return mInstance;
    }

    public Product[] addPos(Product[] array, int index, Product value) {
        List<Product> wrapper;
        if (array != null) {
            wrapper = Arrays.asList(array);
        } else {
            wrapper = new ArrayList<>();
        }

        ArrayList<Product> toReturn = new ArrayList<>(wrapper);
        toReturn.add(index, value);
        return toReturn.toArray(new Product[0]);
    }

    /**
     * Copies the elements before index, writes value, then shifts the rest right by one. For
     * example, [1,2,3] with index 1 and value 9 gives [1,9,2,3]. index must lie in 0..length.
     */
    public int[] addPos(int[] array, int index, int value) {
        int[] dest = new int[array.length + 1];
        System.arraycopy(array, 0, dest, 0, index);
        dest[index] = value;
        System.arraycopy(array, index, dest, index + 1, array.length - index);
        return dest;
    }


}
