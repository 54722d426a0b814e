/*
 * Declares the mod's sound events through a Forge DeferredRegister bound to the
 * geneticscompoundvedition namespace. Each property queues one named supplier on
 * SOUND_EVENTS_REGISTRY and keeps the RegistryObject it returns. That object can be read with
 * get() only after Forge has fired the sound-event registration. Every supplier builds its
 * SoundEvent with SoundEvent.m_262824_ on OtherUtil.modResource of the same string it was
 * registered under, so the registry name and the resource path match for each entry. Nothing is
 * registered until the register itself is attached to the mod event bus.
 */
package melvelio.mods.geneticscompoundvedition.registry

import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.sounds.SoundEvent
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.registries.RegistryObject

/**
 * Kotlin initializes these properties top to bottom on first access to the object. Touching
 * SOUND_EVENTS_REGISTRY, for example to attach it to the event bus, therefore also runs every
 * register call below and queues all entries before registration fires.
 */
object ModSounds {
    /**
     * This must stay the first property, because the entries below call register on it during
     * initialization and a declaration placed after them would still be null at that point. Each
     * sound's id becomes geneticscompoundvedition:<name>, and the client resolves that id against
     * the namespace's sounds.json, so each name here needs a matching key there.
     */
    val SOUND_EVENTS_REGISTRY: DeferredRegister<SoundEvent> = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "geneticscompoundvedition")

    /**
     * The string is the registry path and must be unique within this register, since Forge rejects
     * a duplicate name when register is called. The lambda is only a supplier that runs during the
     * registration event, and calling OI.get() before then fails because the object is not yet
     * bound.
     */
    val OI: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("oi"){
        SoundEvent.m_262824_(OtherUtil.modResource("oi"))
    }

    val CUSTOM_OI: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("customoi"){
        SoundEvent.m_262824_(OtherUtil.modResource("customoi"))
    }

    val SPEEDSTER_ON: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("speedsteron"){
        SoundEvent.m_262824_(OtherUtil.modResource("speedsteron"))
    }

    val SPEEDSTER_OFF: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("speedsteroff"){
        SoundEvent.m_262824_(OtherUtil.modResource("speedsteroff"))
    }

    /**
     * The laser sounds come in numbered triples whose paths abbreviate the phases. For laser 1
     * they are laser1op, laser1loop and laser1cl, while the field names spell these out as OPEN,
     * LOOP and CLOSE.
     */
    val LASER1_OPEN: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser1op"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser1op"))
    }

    val LASER1_LOOP: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser1loop"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser1loop"))
    }

    val LASER1_CLOSE: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser1cl"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser1cl"))
    }

    val LASER2_OPEN: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser2op"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser2op"))
    }

    val LASER2_LOOP: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser2loop"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser2loop"))
    }

    val LASER2_CLOSE: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser2cl"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser2cl"))
    }

    val LASER3_OPEN: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser3op"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser3op"))
    }

    val LASER3_LOOP: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser3loop"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser3loop"))
    }

    val LASER3_CLOSE: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser3cl"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser3cl"))
    }

    val LASER4_OPEN: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser4op"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser4op"))
    }

    val LASER4_LOOP: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser4loop"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser4loop"))
    }

    val LASER4_CLOSE: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser4cl"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser4cl"))
    }

    /**
     * Laser 5 ends the run from 1 to 5. A further level needs all three entries, for example
     * laser6op, laser6loop and laser6cl, each with its own field and a matching sounds.json key.
     */
    val LASER5_OPEN: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser5op"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser5op"))
    }

    val LASER5_LOOP: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser5loop"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser5loop"))
    }

    val LASER5_CLOSE: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("laser5cl"){
        SoundEvent.m_262824_(OtherUtil.modResource("laser5cl"))
    }

    val REWIND: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("rewind"){
        SoundEvent.m_262824_(OtherUtil.modResource("rewind"))
    }

    /**
     * The intangible triple uses op, loop and end as suffixes rather than the cl used by the
     * lasers, so anything that builds these names by pattern cannot treat the two families alike.
     */
    val INTANGIBLE_OPEN: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("intangibleop"){
        SoundEvent.m_262824_(OtherUtil.modResource("intangibleop"))
    }

    val INTANGIBLE_LOOP: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("intangibleloop"){
        SoundEvent.m_262824_(OtherUtil.modResource("intangibleloop"))
    }

    val INTANGIBLE_END: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("intangibleend"){
        SoundEvent.m_262824_(OtherUtil.modResource("intangibleend"))
    }

    val TELEKINESIS: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("telekinesis"){
        SoundEvent.m_262824_(OtherUtil.modResource("telekinesis"))
    }

    val CLONE: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("clone"){
        SoundEvent.m_262824_(OtherUtil.modResource("clone"))
    }

    val BLINK: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("blink"){
        SoundEvent.m_262824_(OtherUtil.modResource("blink"))
    }

    val ENTITY_TRACKER: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("entitytracker"){
        SoundEvent.m_262824_(OtherUtil.modResource("entitytracker"))
    }

    val INVISIBILITY: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("invisibility"){
        SoundEvent.m_262824_(OtherUtil.modResource("invisibility"))
    }

    val SWAP: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("swap"){
        SoundEvent.m_262824_(OtherUtil.modResource("swap"))
    }

    val STOP_TIME: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("stoptime"){
        SoundEvent.m_262824_(OtherUtil.modResource("stoptime"))
    }

    val STOP_TIME_LOOP: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("stoptimeloop"){
        SoundEvent.m_262824_(OtherUtil.modResource("stoptimeloop"))
    }

    /**
     * Field and path disagree in word order: RESUME_TIME is registered as timeresume, while the
     * neighbouring STOP_TIME uses stoptime. Asset keys must follow the path string, not the field
     * name.
     */
    val RESUME_TIME: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("timeresume"){
        SoundEvent.m_262824_(OtherUtil.modResource("timeresume"))
    }

    val TEMPORAL_SHIFT_ON: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("temporalshifton"){
        SoundEvent.m_262824_(OtherUtil.modResource("temporalshifton"))
    }

    val TEMPORAL_SHIFT_OFF: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("temporalshiftoff"){
        SoundEvent.m_262824_(OtherUtil.modResource("temporalshiftoff"))
    }

    val TIME_TRAVEL_ON: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("timetravelon"){
        SoundEvent.m_262824_(OtherUtil.modResource("timetravelon"))
    }

    val TIME_TRAVEL_LOOP: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("timetravelloop"){
        SoundEvent.m_262824_(OtherUtil.modResource("timetravelloop"))
    }

    val TIME_TRAVEL_OFF: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("timetraveloff"){
        SoundEvent.m_262824_(OtherUtil.modResource("timetraveloff"))
    }

    val GENE_EATER: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("geneeater"){
        SoundEvent.m_262824_(OtherUtil.modResource("geneeater"))
    }

    /**
     * ELECTRO_LOOP is registered under plain electro, so the loop in the field name does not
     * appear in its id.
     */
    val ELECTRO_LOOP: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("electro"){
        SoundEvent.m_262824_(OtherUtil.modResource("electro"))
    }

    val CROWD: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("crowd"){
        SoundEvent.m_262824_(OtherUtil.modResource("crowd"))
    }

    val GLASSMAKER: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("glassmaker"){
        SoundEvent.m_262824_(OtherUtil.modResource("glassmaker"))
    }

    val LONGTP: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("longtp"){
        SoundEvent.m_262824_(OtherUtil.modResource("longtp"))
    }

    val MOLECULAR_MIMIC: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("molecularmimic"){
        SoundEvent.m_262824_(OtherUtil.modResource("molecularmimic"))
    }

    val STUN: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("stun"){
        SoundEvent.m_262824_(OtherUtil.modResource("stun"))
    }

    val DAMAGE_CONTROL: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("damagecontrol"){
        SoundEvent.m_262824_(OtherUtil.modResource("damagecontrol"))
    }

    val TINNITUS: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("tinnitus"){
        SoundEvent.m_262824_(OtherUtil.modResource("tinnitus"))
    }

    /**
     * This is the only path here with an underscore. Underscores are valid in resource paths, so
     * night_fury is accepted as written and must match the asset key exactly.
     */
    val NIGHT_FURY: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("night_fury"){
        SoundEvent.m_262824_(OtherUtil.modResource("night_fury"))
    }

    /**
     * The two entropy pulses are registered as pulse1 and pulse2 without the entropy prefix. This
     * means those short ids are taken for any other pulse sound in this namespace.
     */
    val ENTROPY_PULSE1: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("pulse1"){
        SoundEvent.m_262824_(OtherUtil.modResource("pulse1"))
    }
    val ENTROPY_PULSE2: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("pulse2"){
        SoundEvent.m_262824_(OtherUtil.modResource("pulse2"))
    }

    val SHIFT: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("shift"){
        SoundEvent.m_262824_(OtherUtil.modResource("shift"))
    }

    /**
     * shift and shift1 are separate ids with separate fields, and the suffix keeps the second from
     * colliding with the first.
     */
    val SHIFT1: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("shift1"){
        SoundEvent.m_262824_(OtherUtil.modResource("shift1"))
    }

    val BLOOD_WEAPON_CHARGING: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("bloodweaponcharging"){
        SoundEvent.m_262824_(OtherUtil.modResource("bloodweaponcharging"))
    }
    /**
     * The field says RELEASE but the path is bloodweaponreleasing, mirroring the charging form of
     * the entry above.
     */
    val BLOOD_WEAPON_RELEASE: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("bloodweaponreleasing"){
        SoundEvent.m_262824_(OtherUtil.modResource("bloodweaponreleasing"))
    }

    /**
     * TRADE resolves to tradeoffer, and together with the two entries that follow it forms a set
     * of offer, accepted and declined sounds.
     */
    val TRADE: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("tradeoffer"){
        SoundEvent.m_262824_(OtherUtil.modResource("tradeoffer"))
    }


    val TRADE_ACCEPTED: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("tradeaccepted"){
        SoundEvent.m_262824_(OtherUtil.modResource("tradeaccepted"))
    }

    val TRADE_DECLINED: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("tradedeclined"){
        SoundEvent.m_262824_(OtherUtil.modResource("tradedeclined"))
    }

    val CRYO_BREATH: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("cryobreath"){
        SoundEvent.m_262824_(OtherUtil.modResource("cryobreath"))
    }

    val SOLDIER_BOY_SONG: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("soldierboysong"){
        SoundEvent.m_262824_(OtherUtil.modResource("soldierboysong"))
    }

    /**
     * This is registered as radioactivity, so the field and loop parts of the property name are
     * not in the id.
     */
    val RADIOACTIVITY_FIELD_LOOP: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("radioactivity"){
        SoundEvent.m_262824_(OtherUtil.modResource("radioactivity"))
    }

    val SOLDIER_BOY_BLAST: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("soldierboyblast"){
        SoundEvent.m_262824_(OtherUtil.modResource("soldierboyblast"))
    }

    val SOLDIER_BOY_CHARGING: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("soldierboycharging"){
        SoundEvent.m_262824_(OtherUtil.modResource("soldierboycharging"))
    }

    /**
     * This is the last entry. A new sound is added by appending another property in the same form
     * anywhere after SOUND_EVENTS_REGISTRY, with a path that is lowercase, unused in this register
     * and identical in register and modResource.
     */
    val SOLDIER_BOY_FAIL: RegistryObject<SoundEvent> = SOUND_EVENTS_REGISTRY.register("soldierboyfail"){
        SoundEvent.m_262824_(OtherUtil.modResource("soldierboyfail"))
    }

}
