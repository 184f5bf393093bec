/*
 * Checks that getJavaObjectType maps each Kotlin primitive class, void included, to its java.lang
 * wrapper and returns String's class unchanged.
 */
package mapping

import org.junit.Assert.assertEquals
import org.junit.Test

class ClassMappingTest {
    @Test
    fun primitiveClassesMapToTheirBoxedClassesAndOthersStay() {
        val boxed = listOf(Boolean::class, Byte::class, Short::class, Int::class, Long::class, Char::class,
            Float::class, Double::class, Void.TYPE.kotlin, String::class).map { getJavaObjectType(it) }
        // List equality is positional, so each expected class must stay at the same index as its
        // input above.
        assertEquals(listOf(java.lang.Boolean::class.java, java.lang.Byte::class.java, java.lang.Short::class.java,
            java.lang.Integer::class.java, java.lang.Long::class.java, java.lang.Character::class.java,
            java.lang.Float::class.java, java.lang.Double::class.java, java.lang.Void::class.java, String::class.java), boxed)
    }
}
