/*
 * Expands preset references in a UI feedback JSON config, then parses the expanded "elements"
 * array with Moshi into element configs. resolvePresets walks the JSON recursively and rewrites it
 * in place, replacing each "presets" array with content built from the named preset definitions.
 * It calls itself for nested objects, arrays, preset content and nested presets, with mergeInto
 * copying resolved content into the object that declared the presets and replaceAttributeValue
 * filling in "$name" placeholders. One deque of presets on the current expansion path and one
 * reporter are shared by every recursive call: the deque detects cycles, and the reporter collects
 * info and error messages. When the reporter has errors, fromJson returns an Error and parses no
 * elements.
 */
package io.anyline2.viewplugin.ar.uiFeedback

import com.squareup.moshi.JsonAdapter

import io.anyline2.di.config.JsonPojoProviderImpl
import io.anyline2.di.uifeedback.UIFeedbackConfigPresetListProviderImpl
import io.anyline2.viewplugin.ar.config.OverlayConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackElementConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackElementTriggerConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetContentConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionAttributeConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig.Type.PRESET
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig.Type.PRESET_ELEMENT
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig.Type.PRESET_ELEMENT_OVERLAY
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig.Type.PRESET_ELEMENT_TRIGGER

import kotlin.collections.ArrayDeque
import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the element configs that fromJson parsed from the resolved "elements" array, in array
 * order, without entries Moshi read as null.
 */
class UIFeedbackConfigHolder(
    val elementList: List<UIFeedbackElementConfig>
) {
    companion object {

        /**
         * JvmStatic lets Java callers call fromJson on the class itself rather than through the
         * companion.
         */
        @JvmStatic
        fun fromJson(json: JSONObject): UIFeedbackConfigHolderResult {
            // A fresh reporter per call collects every message from resolution and is returned in
            // both result kinds.
            val reporter = UIFeedbackOverlayInfoReporter()
            // Resolution mutates the passed JSONObject: "presets" arrays are removed and their
            // content is merged into the objects that held them, so the caller's object is changed
            // afterwards. Top-level presets have no enclosing preset, so parent is null and the
            // visited deque starts empty.
            resolvePresets(json, null, ArrayDeque(), reporter)
            // Any reported error, such as a missing definition, a missing attribute or a cycle,
            // stops the build before any element is parsed.
            if (reporter.hasErrors()) {
                return UIFeedbackConfigHolderResult.Error(errorReporter = reporter)
            } else {
                val elements = arrayListOf<UIFeedbackElementConfig>()
                // optJSONArray gives null when "elements" is absent or not an array, and the
                // result is then a Success with an empty list.
                val elementsJsonArray = json.optJSONArray("elements")
                if(elementsJsonArray != null) {
                    for (i in 0 until elementsJsonArray.length()) {
                        // Each entry must be a JSON object; getJSONObject throws JSONException for
                        // any other value.
                        val jsonObject = elementsJsonArray.getJSONObject(i)
                        val jsonAdapter: JsonAdapter<UIFeedbackElementConfig> =
                            JsonPojoProviderImpl.moshi.adapter(UIFeedbackElementConfig::class.java)
                        // The entry is passed to Moshi as text. An entry read as null is skipped
                        // instead of failing the whole build.
                        val elementConfig: UIFeedbackElementConfig =
                            jsonAdapter.fromJson(jsonObject.toString())
                                ?: // skip this entry
                                continue
                        elements.add(elementConfig)
                    }
                }
                // Success keeps the same reporter, so info messages such as discovered presets
                // stay readable.
                return UIFeedbackConfigHolderResult.Success(
                    uiFeedbackConfigHolder = UIFeedbackConfigHolder(
                        elementList = elements
                    ), infoReporter = reporter
                )
            }
        }


        /**
         * Walks any JSON value and returns it with its presets resolved. Objects and walked nested
         * objects come back as the same instance, arrays as a rebuilt copy that the caller stores,
         * and scalars unchanged. parent is the preset whose content is being walked, used for "$"
         * references and messages, and parentVisitedPresets is the chain of presets being
         * expanded.
         */
        private fun resolvePresets(
            any: Any?,
            parent: UIFeedbackPresetConfig?,
            parentVisitedPresets: ArrayDeque<UIFeedbackPresetConfig>,
            infoReporter: UIFeedbackOverlayInfoReporter
        ): Any? {


            if (any is JSONObject) {
                // Values are only replaced under existing keys while this iterator is in use. The
                // one exception is the presets branch, which adds keys and then returns without
                // advancing it.
                val keys = any.keys()

                while (keys.hasNext()) {
                    val key = keys.next()
                    if (any.get(key) is JSONArray) {
                        // Only a "presets" key holding an array triggers expansion; a "presets"
                        // object is walked like any other object.
                        if (key == "presets") {
                            // Definitions are looked up below by each usage's presetName.
                            val presetMap = UIFeedbackConfigPresetListProviderImpl.provideUIFeedbackConfigCustomPresetMap()
                            // get value for this key
                            val presets = any.optJSONArray("presets")
                            if(presets != null) {
                                for (i in 0 until presets.length()) {
                                    // Each usage must be a JSON object; getJSONObject throws
                                    // otherwise.
                                    val jsonObject = presets.getJSONObject(i)

                                    val jsonAdapter: JsonAdapter<UIFeedbackPresetConfig> =
                                        JsonPojoProviderImpl.moshi.adapter(UIFeedbackPresetConfig::class.java)
                                    // A usage names a preset and gives attribute values. An entry
                                    // Moshi reads as null is skipped without a message.
                                    val preset: UIFeedbackPresetConfig?
                                            = jsonAdapter.fromJson(jsonObject.toString())
                                    if (preset == null) {
                                        continue
                                    }

                                    //check circular references
                                    val isCircularReference =
                                        parentVisitedPresets.any { it.getPresetName() == preset.getPresetName() }
                                    // A usage whose name is already on the expansion chain is a
                                    // cycle. For example, if A's definition lists B and B's lists
                                    // A, resolving A inside B finds [A, B] in the deque and
                                    // reports "Circular reference found in A preset definition
                                    // while used with B preset definition." The usage is skipped,
                                    // which ends the recursion.
                                    if (isCircularReference) {
                                        //circular reference
                                        var infoMessage = "Circular reference found in ${preset.getPresetName()} preset definition"
                                        // At top level there is no parent, so the message names
                                        // only the repeated preset.
                                        if(parent != null) {
                                            infoMessage += " while used with ${parent.getPresetName()} preset definition"
                                        }
                                        infoMessage += "."
                                        infoReporter.reportMessage(
                                            info = UIFeedbackOverlayInfoEntry(
                                                level = UIFeedbackOverlayInfoEntry.Level.Error,
                                                message = infoMessage
                                            )
                                        )
                                        // Skipping here happens before the push, so there is
                                        // nothing to pop.
                                        continue
                                    }

                                    // The usage stays on the chain while its content and nested
                                    // presets are resolved, and is popped afterwards, so sibling
                                    // usages may reuse the same name.
                                    parentVisitedPresets.addLast(preset)
                                    var infoMessage = "Preset ${preset.getPresetName()} discovered"
                                    if(parent != null) {
                                        infoMessage += " inside preset ${parent.getPresetName()}"
                                    }
                                    infoMessage += "."
                                    infoReporter.reportMessage(
                                        info = UIFeedbackOverlayInfoEntry(
                                            level = UIFeedbackOverlayInfoEntry.Level.Info,
                                            message = infoMessage
                                        )
                                    )
                                    // get the preset definition
                                    val presetDefinition = presetMap[preset.presetName]
                                    // An unknown preset name goes to the else branch, which
                                    // reports an error and merges nothing.
                                    if(presetDefinition != null) {
                                        // check preset attributes
                                        if(parent != null) {
                                            // we take the values from parent
                                            for(attr in presetDefinition.getAttributes()) {
                                                // Only for nested usages: each attribute the
                                                // definition declares must be given by the usage. If
                                                // the usage's value is "$" plus a parent attribute
                                                // name, it takes the parent's value. For example, a
                                                // parent with color = "red" and a usage with tint =
                                                // "$color" gives tint = "red". This is done before
                                                // tint is substituted into the content below.
                                                var found = false
                                                for(a in preset.getPresetAttributes()) {
                                                    if(attr.getName() == a.getAttributeName()) {
                                                        found = true
                                                        // attribute found -> process
                                                        for(b in parent.getPresetAttributes()) {
                                                            if(a.getAttributeValue() == "\$"+b.getAttributeName()) {
                                                                // match -> use
                                                                a.setAttributeValue(b.getAttributeValue())
                                                            }
                                                        }
                                                    }
                                                }
                                                // A missing attribute is reported as an error, but
                                                // expansion continues.
                                                if(!found) {
                                                    // not found -> error
                                                    infoReporter.reportMessage(
                                                        info = UIFeedbackOverlayInfoEntry(
                                                            level = UIFeedbackOverlayInfoEntry.Level.Error,
                                                            message = "Preset attribute ${attr.getName()} not present for preset ${presetDefinition.name}."
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                        // process preset content (depending on preset type)


                                        // check if we have nested presets
                                        if(presetDefinition.getPresetContent().presets?.isNotEmpty() ?: false) {
                                            // we have nested presets, so we copy content for resolved preset,
                                            // then we trigger resolving presets
                                            // that will populate the object with nested objects
                                            // then replace
                                            val presetsContent = presetDefinition.getPresetContent()
                                            // The definition's own content may list further
                                            // presets. Only that list is serialized to JSON and
                                            // resolved with this preset as parent, so "$" references
                                            // resolve against its attributes. What the nested presets
                                            // give is then merged into the object that declared the
                                            // presets, before the type-specific content below.
                                            val jsonContentAdapter: JsonAdapter<UIFeedbackPresetContentConfig> =
                                                JsonPojoProviderImpl.moshi.adapter(UIFeedbackPresetContentConfig::class.java)
                                            // Only the definition's nested preset list is kept. It
                                            // is serialized, reparsed, and wrapped under "presets"
                                            // in a new object, so the walk expands it like any
                                            // declared list.
                                            val jsonContent = JSONObject().put("presets", JSONObject(jsonContentAdapter.toJson(presetsContent)).getJSONArray("presets"))
                                            resolvePresets(jsonContent, preset, parentVisitedPresets, infoReporter)
                                            // After the walk the wrapper no longer has "presets".
                                            // Whatever the nested presets produced is merged into
                                            // the declaring object, with arrays appended and other
                                            // values overwritten.
                                            mergeInto(jsonContent, any)

                                        }

                                        // Each type serializes its part of the definition's
                                        // content to JSON, and every branch returns an object.
                                        // Each branch walks that content with this usage as parent
                                        // first, so presets inside it are resolved before this
                                        // usage's own attributes are substituted below.
                                        val jsonContent:JSONObject? = when(presetDefinition.getType()) {
                                            PRESET_ELEMENT_OVERLAY -> {
                                                // we need to populate this on overlay content of an element
                                                val presetOverlayContent = presetDefinition.getPresetContent().getOverlay()

                                                val jsonContentAdapter: JsonAdapter<OverlayConfig> =
                                                    JsonPojoProviderImpl.moshi.adapter(OverlayConfig::class.java)
                                                val jsonContent = JSONObject(jsonContentAdapter.toJson(presetOverlayContent))

                                                // for each preset content, we check if we need to replace attributes
                                                // and use resolved preset as parent
                                                var infoMessage = "Merging overlay content from preset ${presetDefinition.getName()}."
                                                infoReporter.reportMessage(
                                                    info = UIFeedbackOverlayInfoEntry(
                                                        level = UIFeedbackOverlayInfoEntry.Level.Info,
                                                        message = infoMessage
                                                    )
                                                )
                                                // Presets inside the overlay content see this usage
                                                // as their parent.
                                                resolvePresets(jsonContent, preset, parentVisitedPresets, infoReporter)
                                                jsonContent
                                            }
                                            PRESET_ELEMENT_TRIGGER -> {
                                                // we need to populate this on trigger content of an element
                                                val presetTriggerContent = presetDefinition.getPresetContent().getTrigger()

                                                val jsonContentAdapter: JsonAdapter<UIFeedbackElementTriggerConfig> =
                                                    JsonPojoProviderImpl.moshi.adapter(UIFeedbackElementTriggerConfig::class.java)
                                                val jsonContent = JSONObject(jsonContentAdapter.toJson(presetTriggerContent))

                                                // for each preset content, we check if we need to replace attributes
                                                // and use resolved preset as parent
                                                var infoMessage = "Merging trigger content from preset ${presetDefinition.getName()}."
                                                infoReporter.reportMessage(
                                                    info = UIFeedbackOverlayInfoEntry(
                                                        level = UIFeedbackOverlayInfoEntry.Level.Info,
                                                        message = infoMessage
                                                    )
                                                )
                                                resolvePresets(jsonContent, preset, parentVisitedPresets, infoReporter)
                                                jsonContent
                                            }
                                            PRESET_ELEMENT -> {
                                                // we need to populate this on element root
                                                val presetElementContent = presetDefinition.getPresetContent().getElement()

                                                val jsonContentAdapter: JsonAdapter<UIFeedbackElementConfig> =
                                                    JsonPojoProviderImpl.moshi.adapter(UIFeedbackElementConfig::class.java)
                                                val jsonContent = JSONObject(jsonContentAdapter.toJson(presetElementContent))

                                                // for each preset content, we check if we need to replace attributes
                                                // and use resolved preset as parent
                                                var infoMessage = "Merging element content from preset ${presetDefinition.getName()}."
                                                infoReporter.reportMessage(
                                                    info = UIFeedbackOverlayInfoEntry(
                                                        level = UIFeedbackOverlayInfoEntry.Level.Info,
                                                        message = infoMessage
                                                    )
                                                )
                                                resolvePresets(jsonContent, preset, parentVisitedPresets, infoReporter)
                                                jsonContent
                                            }
                                            // Every element of the definition is serialized and
                                            // walked on its own, then collected in a new object.
                                            // For example, two definition elements yield
                                            // {"elements":[e1,e2]}.
                                            PRESET-> {
                                                // we need to populate this on element root
                                                val presetElementsContent = presetDefinition.getPresetContent().getElements()
                                                val jsonContent = JSONObject()
                                                val jsonElements = JSONArray()

                                                for(element in presetElementsContent) {
                                                    val jsonElementsAdapter: JsonAdapter<UIFeedbackElementConfig> =
                                                        JsonPojoProviderImpl.moshi.adapter(UIFeedbackElementConfig::class.java)
                                                    val elementJSON = JSONObject(jsonElementsAdapter.toJson(element))

                                                    // for each preset content, we check if we need to replace attributes
                                                    // and use resolved preset as parent
                                                    var infoMessage = "Merging ${element.id ?: ""} element content from preset ${presetDefinition.getName()}."
                                                    // When the element has no id, the message leaves
                                                    // that part empty.
                                                    infoReporter.reportMessage(
                                                        info = UIFeedbackOverlayInfoEntry(
                                                            level = UIFeedbackOverlayInfoEntry.Level.Info,
                                                            message = infoMessage
                                                        )
                                                    )
                                                    resolvePresets(elementJSON, preset, parentVisitedPresets, infoReporter)
                                                    jsonElements.put(elementJSON)
                                                }
                                                jsonContent.put("elements", jsonElements)
                                                jsonContent
                                            }
                                        }

                                        // Substitution happens only for attributes the usage
                                        // supplies. Each value under the attribute's elementName
                                        // that equals "$" plus its name is replaced anywhere in
                                        // the content. For example, name "color", elementName
                                        // "strokeColor" and value "red" turn every "strokeColor":
                                        // "$color" into "strokeColor": "red". Unsupplied
                                        // attributes are reported and their placeholders stay.
                                        for(attr in presetDefinition.getAttributes()) {
                                            var found = false
                                            for(a in preset.getPresetAttributes()) {
                                                if(attr.getName() == a.getAttributeName()) {
                                                    found = true
                                                    // attribute found -> process
                                                    replaceAttributeValue(jsonContent, attr, a.getAttributeValue())
                                                }
                                            }
                                            if(!found) {
                                                // not found -> error
                                                infoReporter.reportMessage(
                                                    info = UIFeedbackOverlayInfoEntry(
                                                        level = UIFeedbackOverlayInfoEntry.Level.Error,
                                                        message = "Preset attribute ${attr.getName()} not present for preset ${presetDefinition.name}."
                                                    )
                                                )
                                            }
                                        }
                                        // we are done populating values in content, we need to copy children
                                        // to parent object
                                        when(presetDefinition.getType()) {
                                            // The content is parsed into its typed model and
                                            // serialized again, so the merged keys are the model's
                                            // own output. They land on the object that declared
                                            // the "presets" array, so placing the usage decides
                                            // where the overlay keys go.
                                            PRESET_ELEMENT_OVERLAY -> {
                                                val jsonContentAdapter: JsonAdapter<OverlayConfig> =
                                                    JsonPojoProviderImpl.moshi.adapter(OverlayConfig::class.java)
                                                val populatedOverlay: OverlayConfig?
                                                        = jsonContentAdapter.fromJson(jsonContent.toString())
                                                // If parsing gives null, nothing is merged for this
                                                // usage.
                                                if(populatedOverlay != null) {
                                                    // we take all content from overlay and copy on target object
                                                    val jsonContent = JSONObject(jsonContentAdapter.toJson(populatedOverlay))
                                                    mergeInto(jsonContent, any)

                                                }
                                            }
                                            // Handled like the overlay case: the typed round trip,
                                            // then a merge into the declaring object.
                                            PRESET_ELEMENT_TRIGGER -> {
                                                val jsonContentAdapter: JsonAdapter<UIFeedbackElementTriggerConfig> =
                                                    JsonPojoProviderImpl.moshi.adapter(UIFeedbackElementTriggerConfig::class.java)
                                                val populatedTrigger: UIFeedbackElementTriggerConfig?
                                                        = jsonContentAdapter.fromJson(jsonContent.toString())
                                                if(populatedTrigger != null) {
                                                    // we take all content from trigger and copy on target object
                                                    val jsonContent = JSONObject(jsonContentAdapter.toJson(populatedTrigger))
                                                    mergeInto(jsonContent, any)

                                                }
                                            }
                                            // Element-level keys go onto the declaring object
                                            // itself, so nested objects there are replaced whole
                                            // and arrays are appended.
                                            PRESET_ELEMENT -> {
                                                // we copy on the ROOT of the object ...
                                                val jsonContentAdapter: JsonAdapter<UIFeedbackElementConfig> =
                                                    JsonPojoProviderImpl.moshi.adapter(UIFeedbackElementConfig::class.java)
                                                val populatedElement: UIFeedbackElementConfig?
                                                        = jsonContentAdapter.fromJson(jsonContent.toString())
                                                if(populatedElement != null) {
                                                    // we take all content from element and copy on target object
                                                    val jsonContent = JSONObject(jsonContentAdapter.toJson(populatedElement))
                                                    mergeInto(jsonContent, any)

                                                }
                                            }
                                            // Only elements are taken from this content, and they
                                            // are appended to the declaring object's "elements"
                                            // rather than merged key by key.
                                            PRESET-> {
                                                val jsonContentAdapter: JsonAdapter<UIFeedbackConfig> =
                                                    JsonPojoProviderImpl.moshi.adapter(UIFeedbackConfig::class.java)
                                                val populatedPreset: UIFeedbackConfig?
                                                        = jsonContentAdapter.fromJson(jsonContent.toString())
                                                if(populatedPreset != null) {
                                                    // we take the elements from here
                                                    val elements = JSONArray()
                                                    populatedPreset.getElements().forEachIndexed { index, uiFeedbackElementConfig ->
                                                        val jsonElementAdapter: JsonAdapter<UIFeedbackElementConfig> =
                                                            JsonPojoProviderImpl.moshi.adapter(UIFeedbackElementConfig::class.java)
                                                        elements.put(JSONObject(jsonElementAdapter.toJson(uiFeedbackElementConfig)))
                                                    }
                                                    // we need to add that to JSONArray
                                                    val elementsArray = any.optJSONArray("elements")
                                                    // An existing array keeps its own entries first. For
                                                    // example, one own element plus two from the preset
                                                    // gives three, with the own element at index 0.
                                                    if(elementsArray != null) {
                                                        for(i in 0 until elements.length()) {
                                                            elementsArray.put(elements.getJSONObject(i))
                                                        }
                                                    } else {
                                                        any.put("elements",elements)
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // not found -> error
                                        infoReporter.reportMessage(
                                            info = UIFeedbackOverlayInfoEntry(
                                                level = UIFeedbackOverlayInfoEntry.Level.Error,
                                                message = "Preset definition ${preset.presetName} not found."
                                            )
                                        )

                                    }
                                    // This pop pairs with the push above and runs on every path
                                    // that pushed, whether or not the definition was found.
                                    parentVisitedPresets.removeLast()
                                }
                            }
                            // Removing the key first keeps the restart below from expanding the
                            // same usages a second time.
                            any.remove("presets")
                            // The walk restarts with a fresh key iterator over the merged object.
                            // It covers every key, including those just merged in, and resolves
                            // any "presets" they carry with the same parent and chain.
                            return resolvePresets(any, parent, parentVisitedPresets, infoReporter)
                        }
                        // The array is rebuilt from its text, so the walk edits a copy that then
                        // replaces the original under the same key.
                        val obj = JSONArray(any.get(key).toString())
                        any.put(key, resolvePresets(obj, parent, parentVisitedPresets, infoReporter))
                    } else if (any.get(key) is JSONObject) {
                        // A nested object is walked in place and the same instance is stored back.
                        val obj = any.get(key)
                        any.put(key, resolvePresets(obj, parent, parentVisitedPresets, infoReporter))
                    }
                }
            }

            if (any is JSONArray) {
                for (i in 0 until any.length()) {
                    // Entries must be objects; getJSONObject throws for numbers, strings or nested
                    // arrays.
                    val jsonObject = any.getJSONObject(i)
                    any.put(i, resolvePresets(jsonObject, parent, parentVisitedPresets, infoReporter))
                }
            }

            // Objects return as the instance passed in, and arrays with their entries replaced by
            // the resolved results.
            return any
        }

        /**
         * Shallow merge: array entries are appended to the target's array under the same key, or
         * to a new one, and any other value overwrites. For example, source
         * {"elements":[e1],"color":"red"} and target {"elements":[e0],"color":"blue"} give
         * {"elements":[e0,e1],"color":"red"}. A nested object replaces the target's one whole.
         */
        private fun mergeInto(source: JSONObject, target: JSONObject) {
            for (key in source.keys()) {
                val value = source.get(key)
                if (value is JSONArray) {
                    val targetArray = target.optJSONArray(key)
                    if (targetArray != null) {
                        for (i in 0 until value.length()) {
                            // Array entries must be objects. They are added as the same instances,
                            // not copies.
                            targetArray.put(value.getJSONObject(i))
                        }
                    } else {
                        val newArray = JSONArray()
                        for (i in 0 until value.length()) {
                            newArray.put(value.getJSONObject(i))
                        }
                        target.put(key, newArray)
                    }
                } else {
                    // For non-array values, simply put the value (overwriting if exists)
                    target.put(key, value)
                }
            }
        }

        /**
         * Walks JSON the same way as resolvePresets and fills in one attribute. Any value stored
         * under the key elementName whose string form is "$" plus the attribute name is replaced
         * with value, as a string. Keys holding objects or arrays are descended into instead of
         * compared.
         */
        private fun replaceAttributeValue(
            any: Any?,
            attribute: UIFeedbackPresetDefinitionAttributeConfig,
            value: String
        ): Any? {

            if (any is JSONObject) {
                val keys = any.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Arrays are rebuilt from text and stored back, as in resolvePresets.
                    if (any.get(key) is JSONArray) {
                        val obj = JSONArray(any.get(key).toString())
                        any.put(key, replaceAttributeValue(obj, attribute, value))
                    } else if (any.get(key) is JSONObject) {
                        val obj = any.get(key)
                        any.put(key, replaceAttributeValue(obj, attribute, value))
                    } else if (key == attribute.elementName) {
                        // we have a match, need to replace value
                        if(any.optString(attribute.elementName) == "\$${attribute.name}") {
                            // match
                            any.put(attribute.elementName, value)
                        }
                    }
                }
            }
            // Entries must be objects, as in resolvePresets.
            if (any is JSONArray) {
                for (i in 0 until any.length()) {
                    val jsonObject = any.getJSONObject(i)
                    any.put(i, replaceAttributeValue(jsonObject, attribute, value))
                }
            }
            // The caller stores the result back, so rebuilt arrays replace the originals.
            return any
        }

        /**
         * The reporter is on the base type, so callers can read messages without checking which
         * result they got.
         */
        sealed class UIFeedbackConfigHolderResult(val reporter: UIFeedbackOverlayInfoReporter) {
            data class Success(
                val uiFeedbackConfigHolder: UIFeedbackConfigHolder,
                val infoReporter: UIFeedbackOverlayInfoReporter
            ): UIFeedbackConfigHolderResult(reporter = infoReporter)
            /**
             * Error carries no holder, because no elements were parsed.
             */
            data class Error(val errorReporter: UIFeedbackOverlayInfoReporter): UIFeedbackConfigHolderResult(reporter = errorReporter)
        }

    }
}
