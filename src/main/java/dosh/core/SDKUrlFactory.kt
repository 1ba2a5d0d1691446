package dosh.core

/**
 * Builds the GraphQL and analytics endpoints. The system property [SERVER_URL_PROPERTY], when
 * set, replaces the production host (runs and tests point it at a server on this machine).
 */
object SDKUrlFactory {
    const val SERVER_URL_PROPERTY = "dosh.server.url"

    private fun baseUrl(id: ApplicationId, env: Environment, partnerType: PartnerType): String =
        System.getProperty(SERVER_URL_PROPERTY)?.trimEnd('/')
            ?: "https://${partnerType.name.lowercase()}-${env.name.lowercase()}.solsaren.com/sdk/${id.id}"

    fun getGQLEndpointUrl(id: ApplicationId, env: Environment, partnerType: PartnerType): String = "${baseUrl(id, env, partnerType)}/graphql"

    fun getCAEEndpointUrl(id: ApplicationId, env: Environment, partnerType: PartnerType): String = "${baseUrl(id, env, partnerType)}/cae/"
}
