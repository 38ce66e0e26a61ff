/*
 * Immutable value holding an installation id, its registration status, auth and refresh tokens,
 * token expiry and creation time in seconds, and an error string. equals(), hashCode() and
 * toString() cover all seven fields. Instances are also produced through EventStore's builder
 * role, whose build() refuses a null status, expiry or creation time.
 */
package app.installation;

import app.db.EventStore;

public final class PersistedInstallationEntry {
   public static final int unset = 0;
   public final String installationId;
   public final RegistrationStatus registrationStatus;
   public final String authToken;
   public final String refreshToken;
   public final long expiresInSecs;
   public final long tokenCreationEpochInSecs;
   public final String fisError;

   // Builds a default entry (ATTEMPT_MIGRATION, zero expiry and creation time); the result is not kept.
   static {
      // This build() cannot throw, because all three required fields are set before it runs.
      EventStore builder = new EventStore();
      builder.insertIfAbsentQuery = 0L;
      RegistrationStatus status = RegistrationStatus.ATTEMPT_MIGRATION;
      builder.setRegistrationStatus(status);
      builder.deleteAllQuery = 0L;
      builder.build();
   }

   public PersistedInstallationEntry(String installationId, RegistrationStatus registrationStatus, String authToken, String refreshToken, long expiresInSecs, long tokenCreationEpochInSecs, String fisError) {
      super();
      this.installationId = installationId;
      this.registrationStatus = registrationStatus;
      this.authToken = authToken;
      this.refreshToken = refreshToken;
      this.expiresInSecs = expiresInSecs;
      this.tokenCreationEpochInSecs = tokenCreationEpochInSecs;
      this.fisError = fisError;
   }

   /**
    * Strings may be null on either side and match only when both are null or both are equal.
    * registrationStatus is compared with equals() directly, so it must not be null.
    */
   public boolean equals(Object other) {
      boolean result = true;
      if(other == this) {
         return result;
      } else if(other instanceof PersistedInstallationEntry) {
         PersistedInstallationEntry entry = (PersistedInstallationEntry)other;
         String mine = this.installationId;
         String theirs = entry.installationId;
         idMatches: {
            if(mine == null) {
               if(theirs == null) {
                  break idMatches;
               }
            } else if(mine.equals(theirs)) {
               break idMatches;
            }

            return false;
         }

         if(this.registrationStatus.equals(entry.registrationStatus)) {
            mine = this.authToken;
            theirs = entry.authToken;
            authTokenMatches: {
               if(mine == null) {
                  if(theirs == null) {
                     break authTokenMatches;
                  }
               } else if(mine.equals(theirs)) {
                  break authTokenMatches;
               }

               return false;
            }

            mine = this.refreshToken;
            String otherValue = entry.refreshToken;
            if(mine == null) {
               if(otherValue != null) {
                  return false;
               }
            } else if(!mine.equals(otherValue)) {
               return false;
            }

            // The long fields are compared by value; a difference in any field leads to false.
            long expires = this.expiresInSecs;
            long otherExpires = entry.expiresInSecs;
            if(expires == otherExpires && this.tokenCreationEpochInSecs == entry.tokenCreationEpochInSecs) {
               mine = this.fisError;
               otherValue = entry.fisError;
               if(mine == null) {
                  if(otherValue == null) {
                     return result;
                  }
               } else if(mine.equals(otherValue)) {
                  return result;
               }
            }
         }

         result = false;
      } else {
         result = false;
      }

      return result;
   }

   public int hashCode() {
      String text = this.installationId;
      int textHash;
      if(text == null) {
         textHash = 0;
      } else {
         textHash = text.hashCode();
      }

      // Each step XORs one field's hash into the running value and multiplies by 1000003, starting
      // from 1000003 XOR the id's hash. A null string contributes 0.
      int hash = ((textHash ^ 1000003) * 1000003 ^ this.registrationStatus.hashCode()) * 1000003;
      String token = this.authToken;
      int tokenHash;
      if(token == null) {
         tokenHash = 0;
      } else {
         tokenHash = token.hashCode();
      }

      hash = (hash ^ tokenHash) * 1000003;
      token = this.refreshToken;
      if(token == null) {
         tokenHash = 0;
      } else {
         tokenHash = token.hashCode();
      }

      long expires = this.expiresInSecs;
      // Each long folds its high and low 32 bits together with XOR. For example, 3600 hashes to
      // 3600 because its upper half is zero.
      int expiresHash = (int)(expires ^ expires >>> 32);
      long creation = this.tokenCreationEpochInSecs;
      // Int overflow simply wraps, which does no harm to hashing.
      int combined = (int)((hash ^ tokenHash) * 1000003 ^ expiresHash) * 1000003;
      int creationHash = (int)(creation ^ creation >>> 32);
      text = this.fisError;
      if(text == null) {
         tokenHash = 0;
      } else {
         tokenHash = text.hashCode();
      }

      // Fields that equals() treats as equal feed identical inputs here, so equal entries share a
      // hash code.
      return tokenHash ^ (combined ^ creationHash) * 1000003;
   }

   /**
    * Prints every field in declaration order, including both tokens; null strings print as "null".
    */
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("PersistedInstallationEntry{firebaseInstallationId=");
      builder.append(this.installationId);
      builder.append(", registrationStatus=");
      builder.append(this.registrationStatus);
      builder.append(", authToken=");
      builder.append(this.authToken);
      builder.append(", refreshToken=");
      builder.append(this.refreshToken);
      builder.append(", expiresInSecs=");
      builder.append(this.expiresInSecs);
      builder.append(", tokenCreationEpochInSecs=");
      builder.append(this.tokenCreationEpochInSecs);
      builder.append(", fisError=");
      String fisError = this.fisError;
      builder.append(fisError);
      builder.append("}");
      return builder.toString();
   }
}
