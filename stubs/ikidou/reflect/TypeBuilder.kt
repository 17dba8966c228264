// Stand-in for TypeBuilder (ikidou.reflect), not served by any registry: only the members Bo calls.
package ikidou.reflect

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** Builds a parameterized Type, e.g. List<Bean>, through Gson's TypeToken.getParameterized. */
class TypeBuilder private constructor(private val mRaw: Class<*>, private val mParent: TypeBuilder?) {
    private val mArgs = mutableListOf<Type>()

    fun beginSubType(raw: Class<*>): TypeBuilder = TypeBuilder(raw, this)

    fun endSubType(): TypeBuilder = mParent!!.also { it.mArgs.add(build()) }

    fun build(): Type =
        if (mArgs.isEmpty()) mRaw else TypeToken.getParameterized(mRaw, *mArgs.toTypedArray()).type

    companion object {
        @JvmStatic
        fun newInstance(raw: Class<*>): TypeBuilder = TypeBuilder(raw, null)
    }
}
