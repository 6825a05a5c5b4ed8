/*
 * Lets Dagger create JsonDateTimeFromStringDeserializer with its no-arg constructor and fill its
 * @Inject field. attach looks up the ILog binding and the members binding of JsonDeserializer. get
 * constructs the object and calls injectMembers, which sets _log and then lets the supertype
 * binding inject members declared on JsonDeserializer. attach must run before get or
 * injectMembers, since both fields stay null until it does.
 */
package com.torsara.player.util.json;

import com.torsara.common.logging.ILog;
import com.fasterxml.jackson.databind.JsonDeserializer;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code JsonDateTimeFromStringDeserializer}.
 *
 */
public final class JsonDateTimeFromStringDeserializer$$InjectAdapter extends Binding<JsonDateTimeFromStringDeserializer> implements Provider<JsonDateTimeFromStringDeserializer>, MembersInjector<JsonDateTimeFromStringDeserializer> {
  private Binding<ILog> _log;
  private Binding<JsonDeserializer> supertype;

  /**
   * Creates a new binding to {@code JsonDateTimeFromStringDeserializer}.
   */
  public JsonDateTimeFromStringDeserializer$$InjectAdapter() {
    // The false flag means no singleton, so each get returns a new instance.
    super("com.torsara.player.util.json.JsonDateTimeFromStringDeserializer", "members/com.torsara.player.util.json.JsonDateTimeFromStringDeserializer", false, JsonDateTimeFromStringDeserializer.class);
  }

  /**
   * Links the bindings to their dependencies.
   */
  @Override public void attach(Linker linker) {
    _log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", JsonDateTimeFromStringDeserializer.class, getClass().getClassLoader());
    // The members/ key asks only for member injection of the superclass, and the false flag lets
    // that superclass have no @Inject members.
    supertype = (Binding<JsonDeserializer>) linker.requestBinding("members/com.fasterxml.jackson.databind.JsonDeserializer", JsonDateTimeFromStringDeserializer.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies of this binding.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into injectMembersBindings, not getBindings, because they are used only by
    // injectMembers and never as constructor arguments.
    injectMembersBindings.add(_log);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@code JsonDateTimeFromStringDeserializer}.
   */
  @Override public JsonDateTimeFromStringDeserializer get() {
    JsonDateTimeFromStringDeserializer result = new JsonDateTimeFromStringDeserializer();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated members in {@code JsonDateTimeFromStringDeserializer}.
   */
  @Override public void injectMembers(JsonDateTimeFromStringDeserializer object) {
    object._log = _log.get();
    supertype.injectMembers(object);
  }

}
