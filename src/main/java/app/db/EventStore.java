/*
 * Methods cast the untyped fields to the types their role needs, so each method must only be
 * called on an instance set up for that role; a mismatch throws ClassCastException. The
 * no-argument constructor leaves every field null for builder use, as the static block of
 * PersistedInstallationEntry shows. The builder role uses setRegistrationStatus() and build(); the
 * extractor role uses createFactory(); the database role is read directly by the write and update
 * tasks.
 */
package app.db;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.common.base.Supplier;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.installation.PersistedInstallationEntry;
import app.installation.RegistrationStatus;

import mediasource.DefaultConstructorFactorySupplier;

import mediasource.MediaSourceFactorySupplier;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.beltavia.babymonitor.db.AppDatabase;
import pl.beltavia.petmonitor.R;

/**
 * Shared holder whose fields play different roles depending on the constructor used:
 * event DAO statements, installation entry builder, tooltip views or media source factory cache.
 */
public final class EventStore {
   public Object database;
   public Object insertAdapter;
   public Object deleteAdapter;
   public Object deleteOlderQuery;
   public Object deleteAllQuery;
   public Object insertIfAbsentQuery;
   public Object updateImageQuery;

   public EventStore() {
   }

   public EventStore(Context context) {
      // In the tooltip role deleteOlderQuery holds the window layout parameters, deleteAllQuery a
      // Rect, and the last two fields are two-element int arrays.
      this.deleteOlderQuery = new WindowManager.LayoutParams();
      this.deleteAllQuery = new Rect();
      this.insertIfAbsentQuery = new int[2];
      this.updateImageQuery = new int[2];
      this.database = context;
      // Inflated with no parent. insertAdapter keeps the root view and deleteAdapter its message
      // TextView.
      Object tooltipView = LayoutInflater.from(context).inflate(R.layout.abc_tooltip, null);
      this.insertAdapter = tooltipView;
      this.deleteAdapter = (TextView)((View)tooltipView).findViewById(R.id.message);
      ((WindowManager.LayoutParams)this.deleteOlderQuery).setTitle(EventStore.class.getSimpleName());
      ((WindowManager.LayoutParams)this.deleteOlderQuery).packageName = ((Context)this.database).getPackageName();
      WindowManager.LayoutParams params = (WindowManager.LayoutParams)this.deleteOlderQuery;
      params.type = 1002;
      params.width = -2;
      params.height = -2;
      params.format = -3;
      params.windowAnimations = R.style.Animation_AppCompat_Tooltip;
      params.flags = 24;
   }

   public EventStore(PersistedInstallationEntry entry) {
      // Copies every entry field so that build() can produce a new entry after selected fields are
      // changed.
      this.database = entry.installationId;
      this.insertAdapter = entry.registrationStatus;
      this.deleteAdapter = entry.authToken;
      this.deleteOlderQuery = entry.refreshToken;
      this.deleteAllQuery = entry.expiresInSecs;
      this.insertIfAbsentQuery = entry.tokenCreationEpochInSecs;
      this.updateImageQuery = entry.fisError;
   }

   public EventStore(ExtractorsFactory extractorsFactory) {
      // In the extractor role insertAdapter maps content type to cached supplier, deleteAdapter
      // collects the types that got a supplier, and deleteOlderQuery is a further map.
      // deleteAllQuery stays null and must be given a DataSource.Factory before createFactory() is
      // called.
      this.database = extractorsFactory;
      this.insertAdapter = new HashMap();
      this.deleteAdapter = new HashSet();
      this.deleteOlderQuery = new HashMap();
   }

   public EventStore(AppDatabase database) {
      // The adapters use kind 0, the events table, and the four EventQueries kinds line up with
      // the delete-older, delete-all, insert-if-absent and update-image fields.
      this.database = database;
      this.insertAdapter = new EventInsertAdapter(this, database, 0);
      this.deleteAdapter = new EventDeleteAdapter(this, database, 0);
      this.deleteOlderQuery = new EventQueries(database, 0);
      this.deleteAllQuery = new EventQueries(database, 1);
      this.insertIfAbsentQuery = new EventQueries(database, 2);
      this.updateImageQuery = new EventQueries(database, 3);
   }

   public final PersistedInstallationEntry build() {
      // Collects the names of still-null required properties, each with a leading space. With
      // registrationStatus and expiresInSecs unset, the message ends "Missing required properties:
      // registrationStatus expiresInSecs". The installation id, both tokens and fisError may stay
      // null.
      String missing = "";
      if((RegistrationStatus)this.insertAdapter == null) {
         missing = "" + " registrationStatus";
      }

      String partial = missing;
      if((Long)this.deleteAllQuery == null) {
         partial = missing + " expiresInSecs";
      }

      missing = partial;
      if((Long)this.insertIfAbsentQuery == null) {
         missing = partial + " tokenCreationEpochInSecs";
      }

      if(missing.isEmpty()) {
         // The casts need String, RegistrationStatus and Long values in the fields; anything else
         // throws ClassCastException.
         return new PersistedInstallationEntry((String)this.database, (RegistrationStatus)this.insertAdapter, (String)this.deleteAdapter, (String)this.deleteOlderQuery, ((Long)this.deleteAllQuery).longValue(), ((Long)this.insertIfAbsentQuery).longValue(), (String)this.updateImageQuery);
      } else {
         throw new IllegalStateException("Missing required properties:" + missing);
      }
   }

   // Caches one supplier per content type; a type whose module is not on the classpath maps to null.
   public final Supplier createFactory(int type) {
      // containsKey is checked rather than get(), so a type that once resolved to null is answered
      // from the cache without another class lookup. For example, type 2 without the HLS module
      // caches null, and later calls return null at once.
      if(((Map)this.insertAdapter).containsKey(type)) {
         return (Supplier)((Map)this.insertAdapter).get(type);
      } else {
         DataSource.Factory dataSourceFactory = (DataSource.Factory)this.deleteAllQuery;
         // Throws NullPointerException when no data source factory has been stored.
         dataSourceFactory.getClass();
         Supplier provider = null;
         // Types 0 to 3 are loaded by reflection (DASH, SmoothStreaming, HLS, RTSP). Type 4 always
         // gets a supplier built on this holder, and any other type yields null.
         if(type != 0) {
            if(type != 1) {
               if(type != 2) {
                  if(type != 3) {
                     if(type == 4) {
                        provider = new MediaSourceFactorySupplier(this, dataSourceFactory, 3);
                     }
                  } else {
                     try {
                        Class factoryClass = Class.forName("com.google.android.exoplayer2.source.rtsp.RtspMediaSource$Factory").asSubclass(MediaSource.Factory.class);
                        // Unlike the other branches, no data source factory is passed here.
                        provider = new DefaultConstructorFactorySupplier(1, factoryClass);
                     } catch (ClassNotFoundException e) {
                        // module not available: no factory for this type
                     }
                  }
               } else {
                  try {
                     Class factoryClass = Class.forName("com.google.android.exoplayer2.source.hls.HlsMediaSource$Factory").asSubclass(MediaSource.Factory.class);
                     provider = new MediaSourceFactorySupplier(factoryClass, dataSourceFactory, 2);
                  } catch (ClassNotFoundException e) {
                     // module not available: no factory for this type
                  }
               }
            } else {
               try {
                  Class factoryClass = Class.forName("com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource$Factory").asSubclass(MediaSource.Factory.class);
                  provider = new MediaSourceFactorySupplier(factoryClass, dataSourceFactory, 1);
               } catch (ClassNotFoundException e) {
                  // module not available: no factory for this type
               }
            }
         } else {
            try {
               Class factoryClass = Class.forName("com.google.android.exoplayer2.source.dash.DashMediaSource$Factory").asSubclass(MediaSource.Factory.class);
               provider = new MediaSourceFactorySupplier(factoryClass, dataSourceFactory, 0);
            } catch (ClassNotFoundException e) {
               // module not available: no factory for this type
            }
         }

         ((Map)this.insertAdapter).put(type, provider);
         if(provider != null) {
            ((Set)this.deleteAdapter).add(type);
         }

         return provider;
      }
   }

   /**
    * A null status is rejected with NullPointerException and the previous value is kept.
    */
   public final void setRegistrationStatus(RegistrationStatus status) {
      if(status != null) {
         this.insertAdapter = status;
      } else {
         throw new NullPointerException("Null registrationStatus");
      }
   }
}
