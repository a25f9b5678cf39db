/*
 * Gson type token that carries the generic type List<Producer> for parsing.
 */
package com.torvovan

import com.google.gson.reflect.TypeToken
import com.torvovan.mo.Producer

class ProducerListToken internal constructor() : TypeToken<List<Producer>>()
