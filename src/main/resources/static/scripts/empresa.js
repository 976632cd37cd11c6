// Revisa el formato de los RUT (12345678-9, dígito verificador 0-9 o K) antes de enviar el formulario de empresa.
function validaEmpresa(form) {
  var error = document.getElementById('errorRut');
  var campos = ['empresaRut', 'rut_receptor_caratula'];
  for (var i = 0; i < campos.length; i++) {
    var valor = form.elements[campos[i]].value.replace(/\./g, '').trim();
    if (!/^\d{1,8}-[\dkK]$/.test(valor)) {
      error.textContent = 'RUT con formato inválido: ' + form.elements[campos[i]].value;
      error.hidden = false;
      return false;
    }
  }
  return true;
}
