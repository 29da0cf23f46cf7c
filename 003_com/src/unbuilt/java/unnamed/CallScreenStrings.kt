/*
 * Supplies the Danish text for the call screens, onboarding, permissions, settings and consent
 * flow by assigning properties inherited from LocalizedStrings.Base in one init block. The class
 * has no logic and no fields of its own, so an instance carries these values as soon as it is
 * constructed. Several entries keep tokens such as %s, #APP_NAME, app_name, xxx, ##, ###, ##1,
 * XX:XX and YY:YY inside the text, and each token must stay spelled exactly as it is written.
 */
package unnamed

/**
 * Every value lives in a property of LocalizedStrings.Base, so a new entry needs a matching
 * property there before it can be assigned here.
 */
class CallScreenStrings : LocalizedStrings.Base() {

	/**
	 * Kotlin runs the Base constructor before this init block, so each assignment here replaces
	 * whatever value Base gave the same property.
	 */
	init {
		thisCallLabel = "Dette opkald"

		acceptUpdateMessage = "Accepter opdateringen, før du fortsætter."

		improveExperienceText = "Vi bestræber os på at forbedre din oplevelse!"

		// The closing phrase repeats readMoreLink word for word, so change both together if the
		// wording changes.
		updateBodyText = "Din app er blevet opdateret til seneste version. Vores fortrolighedspolitik og slutbrugerlicensaftale er også blevet opdateret. Læs mere her."

		laterLabel = "Senere"

		acceptLabel = "Jeg accepterer"

		// Uses the token app_name, which is spelled differently from the #APP_NAME token further
		// down, so each string keeps the spelling its own text already uses.
		updateNoticeText = "app_name er blevet opdateret – accepter opdateret fortrolighedspolitik og slutbrugerlicensaftale."

		// This word appears inside improveExperienceText, and the two must match if the sentence
		// is reworded.
		improveWord = "forbedre"

		readMoreLink = "Læs mere her"

		// Has exactly the same text as unansweredCallFollowUpDesc below, but the two are separate
		// properties, so editing one leaves the other unchanged.
		unansweredCallAfterCallDesc = "Efteropkald efter et ubesvaret opkald med flere muligheder til håndtering af kontaktoplysninger."

		afterCallSettingsTitle = "Indstillinger for Efteropkald"

		completedCallAfterCallDesc = "Efteropkald efter et opkald er gennemført med flere muligheder til håndtering af kontaktoplysninger."

		unansweredCallFollowUpDesc = "Efteropkald efter et ubesvaret opkald med flere muligheder til håndtering af kontaktoplysninger."

		realtimeCallInfoTitle = "Opkaldsoplysninger i realtid"

		showCallInfoContactsDesc = "Vis opkaldsoplysninger til kontakter i telefonbog"

		afterCallPlacementTitle = "Placering af efteropkald"

		afterCallRequiresFeatureNote = "Efteropkald kan kun være aktivt, hvis mindst én anden efteropkaldsfunktion er aktiveret."

		unknownNumberAfterCallDesc = "Efteropkald efter et opkald fra et nummer, som ikke er i din kontaktliste, med flere muligheder til håndtering af kontaktoplysninger."

		// Holds one %s in String.format syntax at the very start, so formatting it with a name
		// such as "X" gives a text that begins "X viser opkaldsoplysninger". The \n\n sequences
		// split it into paragraphs, and a literal percent sign would have to be written as %%.
		welcomeMessage = "%s viser opkaldsoplysninger til dig - selv dem som ikke er på din kontaktliste. Opkaldsoplysninger viser en pop op-besked under og efter opkald.\n\nDu kan ændre efteropkald efter dine præferencer i indstillinger.\n\nVed at bruge denne tjeneste accepterer du slutbrugerlicensaftalen og fortrolighedspolitikken.\n\nGod fornøjelse!"

		permissionsRequiredMessage = "Hvis du vil aktivere efteropkaldsfunktioner, skal alle tilladelser gives. Vil du ændre indstillinger for tilladelser?"

		overlayPermissionMessage = "For at bruge den gratis efteropkaldsfunktion, skal vi bede dig om overlapningstilladelsen. Når du har aktiveret tilladelsen, så bare tryk på tilbage"

		afterCallFeatureTitle = "Efteropkaldsfunktion"

		tryAfterCallLabel = "Prøv efteropkald"

		freeAfterCallTitle = "Gratis efteropkald"

		showRemindersNotifLabel = "Vis påmindelser i notifikationer"

		// This hint and the next two share one sentence and differ only in the quoted setting
		// name, with the inner quotes escaped so the string literal stays intact.
		autostartHint = "En sidste ting! Rul ned til denne app, og aktiver \"Autostart\" i indstillinger. Så kører appen perfekt."

		startupAppsHint = "En sidste ting! Rul ned til denne app, og aktiver \"Opstarts-apps\" i indstillinger. Så kører appen perfekt."

		autoStartHint = "En sidste ting! Rul ned til denne app, og aktiver \"Automatisk start\" i indstillinger. Så kører appen perfekt."

		// Unlike the three hints above, this one asks the user to add the app to a list instead of
		// scrolling to it.
		protectedAppsHint = "En sidste ting! Føj denne app til \"Beskyttede apps\" i indstillinger. Så kører appen perfekt."

		// The #APP_NAME token is used by every string from here through
		// activateSettingsIncompleteDesc, and it is not a String.format specifier.
		getMostOutOfTitle = "Få mest muligt ud af #APP_NAME"

		setupCompleteDesc = "Hvis du gennemfører opsætningen, kan #APP_NAME identificere opkald og hjælpe med at beskytte dig mod telefonspam."

		setupIncompleteDesc = "Hvis du ikke gennemfører opsætningen, kan #APP_NAME ikke hjælpe dig med at identificere opkald fra spammere."

		completeSetupLabel = "Gennemfør opsætning"

		setupIncompleteWarning = "#APP_NAME kan ikke identificere og hjælpe med at beskytte dig mod spamopkald, hvis du ikke gennemfører opsætningen af appen."

		activateLabel = "Aktiver"

		activateSettingsWarning = "#APP_NAME kan ikke identificere og hjælpe med at beskytte dig mod spamopkald, hvis du ikke aktiverer indstillingerne."

		activateSettingsDesc = "Ved at aktivere indstillingerne kan #APP_NAME identificere opkald og hjælpe med at beskytte dig mod telefonspam."

		activateSettingsIncompleteDesc = "Hvis du ikke aktiverer indstillingerne, kan #APP_NAME ikke hjælpe dig med at identificere spamopkald."

		// This title and several that follow are written in capitals in the text itself rather
		// than changed to upper case in code.
		seeWhoCallsTitle = "SE HVEM DER RINGER"

		dontWorryText = "Bare rolig! Vi identificerer spamopkald!"

		whoIsCallingTitle = "HVEM RINGER"

		callLogPermissionDesc = "Ved at give appen tilladelse til din opkaldshistorik kan vi identificere telefonnumre"

		callLogPermissionDetail = "Ved at give denne tilladelse får appen adgang til din telefons Opkaldslog for at kunne identificere numre."

		callLogLabel = "Opkaldslog"

		beBetterInformedTitle = "VÆR BEDRE OPLYST"

		betterInformedDesc = "Få nemt oplysninger om opkald til dine kontakter. Få statistik og mere!"

		wantBetterServiceTitle = "VIL DU HAVE BEDRE SERVICE?"

		locationPermissionQuestion = "Må vi få adgang til din lokation?"

		thanksLabel = "TAK!"

		continueLabel = "Fortsæt"

		okImInLabel = "OK, jeg er med"

		goodMorningLabel = "God morgen"

		goodAfternoonLabel = "God eftermiddag"

		goodEveningLabel = "God aften"

		callBackLabel = "Ring tilbage"

		quickReplyDesc = "Send hurtigt svar, vælg fra flere"

		addContactPersonLabel = "Tilføj opkaldsperson til kontakter"

		sendSmsLabel = "Send SMS"

		customizeSettingsLabel = "Tilpas indstillinger"

		// Holds two time tokens, XX:XX for sunrise and YY:YY for sunset, and each must keep its
		// exact spelling.
		sunTimesText = "I dag står solen op kl. XX:XX og går ned kl. YY:YY"

		overviewLabel = "Oversigt"

		lastCallLabel = "Sidste opkald"

		tapToCallDesc = "Tryk for at ring til dette nummer"

		tapToViewMapDesc = "Tryk for at se kort"

		tapToEmailDesc = "Tryk for at sende e-mail"

		tapToSeeMoreDesc = "Tryk for at se mere"

		tapToReturnCallDesc = "Tryk for at gå tilbage til opkald"

		editContactLabel = "Rediger kontakt"

		alternativeBusinessLabel = "Alternativ forretning"

		dataLabel = "Data"

		adPersonalizationTitle = "Tilpasning af reklame"

		adPersonalizationDesc = "Gør de viste reklamer mere relevante for dig."

		deleteDataLabel = "Slet dine data og indhold"

		deleteDataDesc = "Fjern alle dine data og indhold fra dette program. Vær opmærksom på, at dette nulstiller appen og sletter alle data."

		personalizeAdsQuestion = "Tilpas reklame personligt?"

		personalizeAdsDesc = "Ved at fortsætte kan du tilpasse dine præferencer for personlige reklamer."

		deleteConfirmDesc = "Er du sikker? Hvis du fortsætter, slettes alle data og alt indhold. Vi kan ikke længere levere vores tjenester til dig. Hvis du vil fortsætte med at bruge appen, ville du være nødt til at tilmelde dig igen."

		deleteWord = "SLET"

		preparingAppText = "Forbereder app..."

		preparingRelationshipText = "Forbereder forhold..."

		thanksDownloadText = "Tak, fordi du har hentet denne app."

		acceptTermsIntro = "Hvis den skal fungere, skal du acceptere følgende vilkår og betingelser."

		noDataCollectedText = "Denne app hverken bruger eller indsamler data, som kan bruges til at identificere dig på nogen måde."

		termsUpdatedEuText = "Vi har opdateret vores betingelser på grund af nye EU-regler."

		reviewAcceptContinueText = "Gennemse og accepter for at fortsætte med at bruge denne app."

		acceptTermsRequiredText = "Accepter vilkår og betingelser for at appen kan fungere."

		tryAgainLabel = "Prøv igen"

		continueUpper = "FORTSÆT"

		// This verb and acceptLowerVerb below appear inside acceptTermsIntro,
		// reviewAcceptContinueText and acceptTermsRequiredText, so a rewording should keep those
		// sentences matching.
		acceptVerb = "acceptere"

		acceptLowerVerb = "accepter"

		// The ## token marks where an error value goes.
		errorTryAgainText = "Fejl: ## - prøv igen."

		licensesLabel = "Licenser"

		// Each statistics label from here to minutesTotalLabel holds an xxx token and ends with a
		// colon and a space, so a number placed right after the text stays separated from it.
		callsTodayCountLabel = "Antal opkald med xxx i dag: "

		callsWeekCountLabel = "Antal opkald med xxx i denne uge: "

		callsMonthCountLabel = "Antal opkald med xxx i denne måned: "

		minutesTodayLabel = "Minutters opkald med xxx i dag: "

		minutesWeekLabel = "Minutters opkald med xxx i denne uge: "

		minutesMonthLabel = "Minutters opkald med xxx i denne måned: "

		minutesTotalLabel = "Minutters opkald med xxx i alt: "

		weatherClear = "Klart"

		weatherOvercast = "Overskyet"

		trainLabel = "Tåget"

		weatherHaze = "Diset"

		weatherIcy = "Isglat"

		weatherRain = "Regn"

		weatherSnow = "Sne"

		weatherStorm = "Storm"

		weatherWindy = "Blæsende"

		weatherUnknown = "Ukendt"

		swipeToStartText = "Swipe for at komme i gang med det samme!"

		beInformedLabel = "Vær mere informeret"

		beInformedDesc = "Se nemt information om opkald til dine kontakter. Se også statistikker mm."

		contactsPermissionQuestion = "Må vi få adgang til dine kontakter?"

		// Has the same text as continueLabel but is a separate property.
		continueNext = "Fortsæt"

		whoIsCallingQuestion = "Hvem ringer?"

		whoCallingDesc = "Få øjeblikkeligt gratis info om, hvem der ringer til dig - også hvis vedkommende ikke er i dine kontakter."

		manageCallsQuestion = "Må vi administrere opkald?"

		whoNearbyTitle = "Hvem er i nærheden?"

		whoNearbyDesc = "Se i real-time, om dine kontakter er i nærheden."

		locationQuestion = "Må vi se din placering?"

		noThanksLabel = "Nej tak"

		// Holds one %s in String.format syntax, like featureIdentifiesCallsDesc below.
		newFeatureDesc = "Ny funktion giver %s mulighed for at identificere opkald for dig"

		featureIdentifiesCallsDesc = "%s identificerer opkald for dig"

		allowLabel = "Tillad"

		// Has the same text as rejectLabel, so the two can be changed apart.
		declineLabel = "Afvis"

		spamNumberLabel = "Spam-nummer"

		// Differs from spamNumberLabel only in the upper-case SPAM.
		spamNumberUpper = "SPAM-nummer"

		searchResultLabel = "Søgeresultat"

		unknownContactLabel = "Ukendt kontakt"

		writeEmailLabel = "Skriv en e-mail"

		setReminderLabel = "Indstil en påmindelse"

		endAdsLabel = "Slut med reklamer"

		contactWhatsappLabel = "Kontakt via Whatsapp"

		contactSkypeLabel = "Kontakt via Skype"

		searchGoogleLabel = "Søg på Google"

		warnFriendsLabel = "Advar dine venner"

		missedCallTitle = "Du gik glip af et opkald"

		// missedCallHistoryLabel further down has the same text, and the same is true of
		// noAnswerText and noAnswerHistoryLabel.
		unansweredCallLabel = "Ubesvaret opkald"

		wantCallBackQuestion = "vil du ringe tilbage?"

		callBackQuestion = "ring tilbage?"

		optionsLabel = "Alternativer"

		detailsLabel = "Detaljer"

		sponsoredLabel = "Sponsoreret"

		installLabel = "Installer"

		// Written in capitals, like continueUpper and saveUpper.
		endCallUpper = "ASLUT OPKALD"

		identifyContactLabel = "Identificer kontakt"

		enterNameLabel = "Indtast navn"

		cancelLabel = "Annuller"

		reminderLabel = "Påmindelse"

		// The ### token marks where the number goes, and spamShareMessage below uses the same
		// token.
		callBackNumberText = "Ring tilbage ###"

		avoidSpamCallsLabel = "Undgå Spam-opkald"

		// Ends with a colon and a space so that text appended directly stays separated, and \n\n
		// starts a new paragraph.
		spamShareMessage = "Hej, jeg ville bare sige, at jeg modtager spam-opkald fra dette nummer: ###\n\nHvis du ønsker at modtage alarmer om spam, download denne app med opkalds-id: "

		// Also ends with a trailing space for the same reason.
		shareContactMessage = "Hej, jeg vil dele denne kontakt med dig. Klik på vedhæftningen for at gemme kontakten.\n\nHent CIA for at identificere ukendte numre "

		contactSuggestionsLabel = "Kontaktforslag"

		undoLabel = "Fortryd"

		numberBlockedText = "Nummeret er blokeret"

		numberUnblockedText = "Nummeret er ikke længere blokeret"

		reminderSetText = "Påmindelse er indstillet"

		chooseTimeLabel = "Vælg et tidspunkt"

		// The durations appear only as display text in these labels, and no time values are stored
		// here.
		fiveMinutesLabel = "5 minutter"

		thirtyMinutesLabel = "30 minutter"

		oneHourLabel = "1 time"

		customTimeLabel = "Brugerindstillet tid"

		cantTalkCallLaterText = "Kan ikke snakke nu, ringer senere"

		cantTalkTextMeText = "Kan ikke snakke nu, skriv til mig"

		onMyWayText = "Er på vej..."

		customMessageLabel = "Brugerindstillet besked"

		smsLabel = "SMS"

		dragLabel = "Træk"

		rejectLabel = "Afvis"

		seeMoreLabel = "Se mere"

		confirmBlockContactDesc = "Er du sikker på, at du vil blokere denne kontakt?"

		noResultsNetworkText = "Der var ingen resultater på grund af dårlig netværksdækning."

		privateNumberText = "Privat nummer..."

		searchingText = "Søger..."

		callCompletedText = "Opkald gennemført"

		noAnswerText = "Intet svar"

		otherLabel = "Andet"

		callAgainLabel = "Ring igen"

		callNowLabel = "Ring nu!"

		saveLabel = "Gem"

		// Uses the token ##1, which differs from both ## and ###.
		missedCallFromText = "Ubesvaret opkald hos: ##1"

		contactSavedText = "Kontakt gemt"

		newContactLabel = "Ny kontakt"

		sendLabel = "Send"

		foundInLabel = "Fundet i"

		foundInContactsLabel = "Fundet i kontakter"

		writeReasonOptionalHint = "Skriv en bedømmelse (ikke obligatorisk)"

		writeReasonLabel = "Skriv en bedømmelse"

		reasonSentText = "Bedømmelse sendt"

		reportBusinessLabel = "Bedøm denne virksomhed"

		// This is the lower-case base form, while settingsLower holds the definite form
		// "indstillingerne" for use inside a sentence.
		settingsLabel = "indstillinger"

		missedCallHistoryLabel = "Ubesvaret opkald"

		completedCallLabel = "Gennemført opkald"

		noAnswerHistoryLabel = "Intet svar"

		identifyNumbersDesc = "Identificér numre - selv dem som ikke er på din kontaktliste."

		extraLabel = "Ekstra"

		locationLabel = "Placering"

		topLabel = "Top "

		middleLabel = "Midten"

		bottomLabel = "Bund"

		aboutLabel = "Om"

		readTermsPrivacyLabel = "Læs betingelserne for brug og privatliv"

		versionLabel = "Version"

		currentScreenLabel = "Nuværende skærm"

		changesEffectText = "Ændringer vil træde i kraft om få minutter"

		pleaseNoteLabel = "Bemærk venligst"

		unknownNumberLabel = "Ukendt nummer"

		reportProblemLabel = "Rapporter problem"

		settingsLower = "indstillingerne"

		// Holds one %s in String.format syntax, so a name such as "X" gives "Velkommen til X".
		welcomeToText = "Velkommen til %s"

		goToAppLabel = "Gå til app'en"

		blockLabel = "Bloker"

		blockedLabel = "Blokeret"

		mapLabel = "KORT"

		likeLabel = "SYNES GODT OM"

		// Has the same text as unknownContactLabel but is a separate property.
		unknownContactTitle = "Ukendt kontakt"

		editPhoneInfoTitle = "Rediger information for telefonnummer:"

		helpIdentifyNumberText = "Hjælp andre med at identificere dette nummer"

		yesHelpText = "Ja - jeg vil gerne hjælpe!"

		thanksHelpText = "Tak for hjælpen!"

		businessNumberLabel = "Forretningsnummer"

		categoryLabel = "Kategori"

		businessNameLabel = "Forretningsnavn"

		saveUpper = "GEM"

		firstNameLabel = "Fornavn"

		lastNameLabel = "Efternavn"

		addressLabel = "Adresse"

		postalCodeLabel = "Postnummer"

		cityLabel = "By"

		fillAllFieldsText = "Udfyld venlist alle felter"

		hideScreenForNumberText = "Vis ikke denne skærm igen for dette nummer"

		overlayPermissionLabel = "Overlapningstilladelse"

		okayLabel = "Okay"

		permissionExplanationTitle = "Forklaring af tilladelser"

		permissionsRequiredText = "For at kunne bruge alle appfunktioner er følgende tilladelser påkrævede:"

		changesSavedText = "Ændringer gemt"

		useLocationSearchText = "Brug din placering til at forbedre dine søgeresultater"

		enableCallerIdText = "Aktivér venligst mindst én til Caller ID-skærm for at bruge denne funktion"

		dontAskAgainLabel = "Spørg ikke igen"

		yourPositionLabel = "Din position"

		noTitleLabel = "Ingen titel"

		writePersonalMessageLabel = "Skriv personlig besked"

		todayLabel = "I dag"

		tomorrowLabel = "I morgen"

		messagesLabel = "Beskeder"

		sendEmailLabel = "Send e-mail"

		calendarLabel = "Kalender"

		webLabel = "Web"

		durationLabel = "Varighed"

		// This entry and the three after it are in English rather than Danish.
		englishTermsUpdateBody = "Dear valued user. The app has recently been updated, and as we want to continue to serve you with a safe and useful product, we encourage you to read the most recent terms and conditions. Do you accept these conditions"

		englishNewsFeaturesBody = "Dear valued user. The app has recently been updated, with some added features like news and weather cards on this after-call screen."

		appUpdatedTitle = "App Updated"

		yesAcceptLabel = "Yes - Accept"

		readMoreLabel = "Read More"

		weatherAttributionText = "Vejrdata er stillet til rådighed af OpenWeather"

		latestNewsLabel = "Seneste nyheder"

		weatherForecastLabel = "Vejrudsigt"
	}

}
